package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import com.zenrano.xcommon.CLocalization;
import java.io.File;
import java.util.Set;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import java.util.Arrays;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import java.util.LinkedHashMap;

/** Folder lookups and construction of the dashboard tree. */
public class TreeNotifier implements ImportTask,FolderTreeSupport,DefectQuerySupport,DefectDataSource,SessionSqlQueries,SizeConstants,NumericValues,IConstants,IConstantsResults
  {
  // ************************** ATTRIBUTES **************************

	/**
	 * Raw HashMaps throughout; values are cast at each get, so a map holding the wrong descriptor
	 * type fails with ClassCastException at that read.
	 */
  public HashMap rootFolders;
  public HashMap campaignNames;

	// per test id: number of test cases whose authoring / development is completed
  HashMap authCompletedCounts;
  HashMap agentsById;

  private int pendingCount=0;
  private final boolean debug=false;
  private boolean modified=false;

  public void loadFolderTables()
    {
    rootFolders=loadMap((short)1000,"SELECT folder_id, folder_id_2 FROM table_folder");
    campaignNames=loadMap((short)1001,"SELECT folder_id, folder_name FROM table_folder");
    }

  public String buildFolderPath(int id)
    {
    StringBuffer result=new StringBuffer();

    // The folder tables are loaded lazily on first use and reused afterwards, so folders added
    // since the last load are missing until refreshFolderPath or loadFolderTables runs again.
    if (rootFolders==null || campaignNames==null)
      loadFolderTables();

    int current=id;
    String name;

    try
      {
      name=((CNameDescriptor)campaignNames.get(Integer.valueOf(current))).name;
      result.append(name);
      }
    catch (Exception x)
      {
      // -- received id is not in table_folder
      CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[thread utils  ]  ","folderId "+current+" not in referenced folders: "+campaignNames);
      // An unknown starting id returns an empty string rather than a partial path, so callers get
      // "" for a folder that was never loaded.
      return result.toString();
      }
    
    CIdDescriptor parent;

    // Climb from the folder toward the top, prepending each parent's name, so a folder three
    // levels deep yields "A/B/C". The loop stops when a folder has no entry in rootFolders, when
    // the parent is named "na", or when a folder is its own parent; without the self-parent check
    // that entry would loop forever.
    while ((parent=(CIdDescriptor)rootFolders.get(Integer.valueOf(current)))!=null)
      {
      // A parent id that is missing from campaignNames stops the walk here.
      if (campaignNames.get(parent.id)==null) break;
      name=((CNameDescriptor)campaignNames.get(parent.id)).name;
      if (name.equals("na")) break;
      if (current==parent.id) break;
      result.insert(0,name+"/");
      current=parent.id;
      }

    return result.toString();
    }
  
  public String refreshFolderPath(int folderId)
    {
    // Reloads both folder maps before building the path, so the result reflects the current
    // table_folder contents instead of the cached ones.
    loadFolderTables();
    return buildFolderPath(folderId);
    }
  
  /** Access DB to get folder id of supplied default parent path and folder path. */
  public static int findFolderIdByPath(String folderPath,int defaultFolderId)
    {
    CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","getting id of folder "+folderPath+"...");
    
    int
      result=0,
      parent;
    // An empty or all-blank path returns the supplied default folder id unchanged, with no
    // database lookup.
    if (folderPath.trim().length()>0)
      {
      // -- walk down the path, looking up each child folder by name
      String [] folderNames=folderPath.trim().split("/");
      // Each path segment is looked up as a child of the previous result, starting from the
      // default folder, so "a/b" finds "a" under defaultFolderId and then "b" under that "a".
      result=defaultFolderId;

      for (int t=0;t<folderNames.length;t++)
        {
        // Segment names are trimmed, sanitized and cut to 128 characters before the lookup, so the
        // name compared is the stored form, not the raw text.
        String name=CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folderNames[t].trim()),128);
        parent=result;
        result=ServiceLocator.getReader().findId("table_folder","folder_name",name,"folder_id_2",""+parent);
        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ",
          "- folder name="+name+" id="+result);
        // The first segment that is not found ends the walk with -1, so a partly existing path
        // never returns the id of an intermediate folder.
        if (result<=0) return -1;
        }

      CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","returning id="+result+"...");

      return result;
      }
    else
      return defaultFolderId;
    }



public boolean isDescendantOf(String child,String parent)
  {
  // The parent map is reloaded on every call, so each check sees current data, at the cost of a
  // query per call.
  rootFolders=loadMap((short)1000,"SELECT folder_id, folder_id_2 FROM table_folder");

  // Both ids must be decimal integer strings; anything else throws NumberFormatException.
  int
    current=Integer.parseInt(child),
    oldParent=Integer.parseInt(parent);
  
  CIdDescriptor newParent;
  
  while (true)
    {
    newParent=(CIdDescriptor)rootFolders.get(Integer.valueOf(current));
    CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
    "testing new parent="+newParent);
    // A folder with no recorded parent ends the walk with false. The starting folder itself is
    // never compared, so a folder is not reported as its own descendant.
    if (newParent==null) break;
    current=newParent.id;
    // Ids of 13 or less are treated as the top of the hierarchy, so the walk stops there with
    // false, even if that id equals the parent asked for. Because this check runs before the
    // equality test, a parent id of 13 or less never matches.
    if (current<=13)
      {
      CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
      "went up to root parent="+current+" without encountering "+oldParent);
      return false;
      }
    else if (current==oldParent)
      {
      CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
      "parent="+oldParent+" parent of "+child);
      return true;
      }
    }

  CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","no more parent");
  return false;
  }

public boolean isDescendantOfAny(String child,String parents)
  {
  // The map is reloaded on every call, like isDescendantOf. The parent list is a delimited string
  // of integer ids, and the search returns true at the first ancestor found in that list.
  rootFolders=loadMap((short)1000,"SELECT folder_id, folder_id_2 FROM table_folder");

  int
    current=Integer.parseInt(child);
  Vector
    oldParent=CConversionUtils.delimitedStringToIntegerVector(parents);

  CIdDescriptor newParent;

  while (true)
    {
    newParent=(CIdDescriptor)rootFolders.get(Integer.valueOf(current));
    CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
    "testing new parent="+newParent);
    if (newParent==null) break;
    current=newParent.id;
    // The same top-of-hierarchy rule as isDescendantOf applies: an ancestor id of 13 or less stops
    // the walk before the list is checked.
    if (current<=13)
      {
      CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
      "went up to root parent="+current+" without encountering any of "+oldParent);
      return false;
      }
    else if (oldParent.contains(current))
      {
      CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
      "one of parents "+oldParent+" parent of "+child);
      return true;
      }
    }

  CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","no more parent");
  return false;
  }

public int getRootFolderId(String id)
  {
  CIdDescriptor parent;
  String name;
  int current;

  // The folder tables are reloaded when they are missing or empty, so an empty earlier load is
  // retried rather than cached.
  if (rootFolders==null || campaignNames==null || rootFolders.size()==0 || campaignNames.size()==0) loadFolderTables();

  current=Integer.parseInt(id);

  while (true)
    {
    parent=(CIdDescriptor)rootFolders.get(Integer.valueOf(current));
    // A folder with no parent entry is itself the root and is returned as is; this also covers an
    // id that is not in the table.
    if (parent==null) return current;
    name=((CNameDescriptor)campaignNames.get(parent.id)).name;
    if (name.equals("na")) break;
    if (current==parent.id) break;
    current=parent.id;
    }

  // After a break, parent.id is returned: the parent named "na", or the folder itself when it is
  // its own parent.
  return parent.id;
  }

/**
 * Maps a root folder id to an item type code, with -1 for any id outside the table, including 10.
 * The mapping is not monotonic: 3 gives 4 and 8 gives 3.
 */
public short toItemType(int k)
  {
  switch(k)
    {
    case 1:
      return 1;
    case 2:
      return 2;
    case 3:
      return 4;
    case 4:
      return 5;
    case 5:
      return 7;
    case 6:
      return 8;
    case 7:
      return 9;
    case 8:
      return 3;
    case 9:
      return 6;
    case 11:
      return 10;
    case 12:
      return 11;
    case 13:
      return 12;
    default:
      return -1;
    }
  }

public short getItemType(String id)
  {
  // The id goes through getRootFolderId first, so any folder resolves to the type of the root it
  // sits under.
  return toItemType(getRootFolderId(id));
  }



public void buildDashboardTree()
  {
  DatabaseSetup.setStudioVisible(true);
  CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","calling getDashboardTree()...");

  AppContext.dashboardNodeIndex=new Hashtable();
  AppContext.dashboardSearchIndex=new Hashtable();

  // The whole dashboard model and both indexes are replaced on each build, so nodes from a
  // previous build do not carry over.
  AppContext.dashboardTreeModel=new FilterableTreeNode(new ProgressNodeData((short)1,17,AppContext.localization.getTerm("element.root")));
  addNode((short)17,AppContext.dashboardTreeModel);
  int c=0;

  int c2=0;
  FilterableTreeNode node_2=new FilterableTreeNode(new ProgressNodeData((short)31,600,AppContext.localization.getTerm("dashboard.The_messages")));
    {
    FilterableTreeNode node_3=new FilterableTreeNode(new ProgressNodeData((short)32,601,AppContext.localization.getTerm("dashboard.i_have_not_read_yet")));
    addUnreadMessages(node_3);
    // A category or group is attached only when it has children, and its position counter advances
    // only then, so empty groups leave no gaps in the insert indexes.
    if (node_3.getChildCount()>0) {node_2.insert(node_3,c2);c2++;addNode((short)17,node_3);}
    }
  // The order of these top-level blocks sets the display order. Messages come first and bugs last,
  // because c only grows as non-empty groups are inserted.
  if (node_2.getChildCount()>0) {AppContext.dashboardTreeModel.insert(node_2,c);c++;addNode((short)17,node_2);}

  int c4=0;
  FilterableTreeNode node_4=new FilterableTreeNode(new ProgressNodeData((short)31,200,AppContext.localization.getTerm("dashboard.The_projects")));
    {
    FilterableTreeNode node_5=new FilterableTreeNode(new ProgressNodeData((short)32,201,AppContext.localization.getTerm("dashboard.i_am_managing")));
    addManagedProjects(node_5);
    if (node_5.getChildCount()>0) {node_4.insert(node_5,c4);c4++;addNode((short)17,node_5);}
    }
    {
    FilterableTreeNode node_5=new FilterableTreeNode(new ProgressNodeData((short)32,202,AppContext.localization.getTerm("dashboard.i_am_working_on")));
    addAssignedTasks(node_5);
    if (node_5.getChildCount()>0) {node_4.insert(node_5,c4);c4++;addNode((short)17,node_5);}
    }
  if (node_4.getChildCount()>0) {AppContext.dashboardTreeModel.insert(node_4,c);c++;addNode((short)17,node_4);}

  int c6=0;
  FilterableTreeNode node_6=new FilterableTreeNode(new ProgressNodeData((short)31,300,AppContext.localization.getTerm("dashboard.The_tests")));
    {
    FilterableTreeNode node_7=new FilterableTreeNode(new ProgressNodeData((short)32,301,AppContext.localization.getTerm("dashboard.i_must_author")));
    addAuthoredTests(node_7);
    if (node_7.getChildCount()>0) {node_6.insert(node_7,c6);c6++;addNode((short)17,node_7);}
    }
    {
    FilterableTreeNode node_7=new FilterableTreeNode(new ProgressNodeData((short)32,302,AppContext.localization.getTerm("dashboard.i_must_develop")));
    addDevelopedTests(node_7);
    if (node_7.getChildCount()>0) {node_6.insert(node_7,c6);c6++;addNode((short)17,node_7);}
    }
  if (node_6.getChildCount()>0) {AppContext.dashboardTreeModel.insert(node_6,c);c++;addNode((short)17,node_6);}

  int c8=0;
  FilterableTreeNode node_8=new FilterableTreeNode(new ProgressNodeData((short)31,400,AppContext.localization.getTerm("dashboard.The_campaign_sessions")));
    {
    FilterableTreeNode node_9=new FilterableTreeNode(new ProgressNodeData((short)32,401,AppContext.localization.getTerm("dashboard.i_must_execute")));
    addSessionNodes(node_9);
    if (node_9.getChildCount()>0) {node_8.insert(node_9,c8);c8++;addNode((short)17,node_9);}
    }
  if (node_8.getChildCount()>0) {AppContext.dashboardTreeModel.insert(node_8,c);c++;addNode((short)17,node_8);}

  int ca=0;
  FilterableTreeNode node_a=new FilterableTreeNode(new ProgressNodeData((short)31,500,AppContext.localization.getTerm("dashboard.The_exploratory_sessions")));
    {
    FilterableTreeNode node_b=new FilterableTreeNode(new ProgressNodeData((short)32,501,AppContext.localization.getTerm("dashboard.i_am_assigned_to")));
    addExploratorySessionNodes(node_b);
    if (node_b.getChildCount()>0) {node_a.insert(node_b,ca);ca++;addNode((short)17,node_b);}
    }
  if (node_a.getChildCount()>0) {AppContext.dashboardTreeModel.insert(node_a,c);c++;addNode((short)17,node_a);}

  int cc=0;
  FilterableTreeNode node_c=new FilterableTreeNode(new ProgressNodeData((short)31,100,AppContext.localization.getTerm("dashboard.The_bugs")));
    {
    FilterableTreeNode node_d=new FilterableTreeNode(new ProgressNodeData((short)32,101,AppContext.localization.getTerm("dashboard.i_must_fix")));
    addAssignedDefects(node_d);
    if (node_d.getChildCount()>0) {node_c.insert(node_d,cc);cc++;addNode((short)17,node_d);}
    }
    {
    FilterableTreeNode node_d=new FilterableTreeNode(new ProgressNodeData((short)32,102,AppContext.localization.getTerm("dashboard.i_must_close")));
    addReportedDefects(node_d);
    if (node_d.getChildCount()>0) {node_c.insert(node_d,cc);cc++;addNode((short)17,node_d);}
    }
  if (node_c.getChildCount()>0) {AppContext.dashboardTreeModel.insert(node_c,c);c++;addNode((short)17,node_c);}

  // The busy indicator is only hidden when the build finishes normally; an exception earlier in
  // the method leaves it visible.
  DatabaseSetup.setStudioVisible(false);
  }

private void addAssignedDefects(FilterableTreeNode parentLevelChildren)
  {
  DefectSummary node;
  FilterableTreeNode childNode;

  // --- defect trackers

  for (int cm=0;cm<AppContext.bugTrackingConfigBackup.nbConnectors;cm++)
    {
    // Only connectors whose selected column is 1 contribute defects; every other value is skipped.
    switch (AppContext.bugTrackingDatabaseTypes[cm])
      {
      case 1:
          {
          String orderKey;
          // Any sorting value other than the two known labels adds no ORDER BY, so the rows come
          // in database order.
          if (AppContext.applicationConfigBackup.getDashboardBugToFixSorting().equals("Per id"))
            orderKey="ORDER BY table_def_int.defect_id DESC";
          else if (AppContext.applicationConfigBackup.getDashboardBugToFixSorting().equals("Per priority then status"))
            orderKey="ORDER BY priority ASC, status DESC";
          else
            orderKey="";

          // Open defects assigned to the user are those whose status is neither 40 nor 50. The
          // #user_id# placeholder is filled from AppContext.currentUserId.
          HashMap nodeNameById=loadMap((short)1010,"SELECT table_def_int.defect_id, defect_name, status, priority, completion_percentage FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_assigned_to WHERE table_def_int.defect_id=table_def_int_assigned_to.defect_id #condition_current_revision_defint# AND status!=50 AND status!=40 AND assigned_to=#user_id# #sort_clause#"
            .replaceAll("#condition_current_revision_defint#",SqlQueryBuilder.defectDataCondition(""+AppContext.currentTimetagId))
            .replaceFirst("#user_id#",AppContext.currentUserId)
            .replaceFirst("#sort_clause#",orderKey));

          // Nodes follow the key order of the returned map, so the ORDER BY above affects the
          // display only if loadMap keeps insertion order.
          for (Iterator i=nodeNameById.keySet().iterator();i.hasNext();)
            {
            int id=((Integer)i.next()).intValue();
            node=(DefectSummary)nodeNameById.get(Integer.valueOf(id));
            CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
            "         integrated defect: "+node);
            childNode=new FilterableTreeNode(new ProgressNodeData((short)10,id,node.name,node.status,node.priority,node.completed,(short)(int)node.total,"%"));
            parentLevelChildren.add(childNode);
            addNode((short)17,childNode);
            }
          }
        break;
      default:
        break;
      }
    }
  }
  
private void addReportedDefects(FilterableTreeNode parentLevelChildren)
  {
  DefectSummary node;
  FilterableTreeNode childNode;

  // --- defect trackers

  for (int cm=0;cm<AppContext.bugTrackingConfigBackup.nbConnectors;cm++)
    {
    switch (AppContext.bugTrackingDatabaseTypes[cm])
      {
      case 1:
          {
          String orderKey;
          if (AppContext.applicationConfigBackup.getDashboardBugToVerifySorting().equals("Per id"))
            orderKey="ORDER BY table_def_int.defect_id DESC";
          else if (AppContext.applicationConfigBackup.getDashboardBugToVerifySorting().equals("Per priority then status"))
            orderKey="ORDER BY priority ASC, status DESC";
          else
            orderKey="";

          // Lists defects reported by the user whose status is exactly 40, the set that the
          // open-defects query above leaves out.
          HashMap nodeNameById=loadMap((short)1010,"SELECT table_def_int.defect_id, defect_name, status, priority, completion_percentage FROM table_def_int, table_def_int_data, table_def_int_data_tag WHERE reporter=#user_id# #condition_current_revision_defint# AND status=40 #sort_clause#"
            .replaceAll("#condition_current_revision_defint#",SqlQueryBuilder.defectDataCondition(""+AppContext.currentTimetagId))
            .replaceFirst("#user_id#",AppContext.currentUserId)
            .replaceFirst("#sort_clause#",orderKey));

          for (Iterator i=nodeNameById.keySet().iterator();i.hasNext();)
            {
            int id=((Integer)i.next()).intValue();
            node=(DefectSummary)nodeNameById.get(Integer.valueOf(id));
            CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
            "         integrated defect: "+node);
            childNode=new FilterableTreeNode(new ProgressNodeData((short)10,id,node.name,node.status,node.priority,node.completed,(short)(int)node.total,"%"));
            parentLevelChildren.add(childNode);
            addNode((short)17,childNode);
            }
          }
        break;
      default:
        break;
      }
    }
  }
  
private void addUnreadMessages(FilterableTreeNode parentLevelChildren)
  {
  NodeInfo2 node;
  FilterableTreeNode childNode;
  // Rows with type 0 are left out. Names are filled in afterwards by resolveNames, because the
  // query selects an empty string for the name column.
  Vector unread=loadTreeNodes((short)900,"SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id"
    .replaceFirst("#user_id#",AppContext.currentUserId));
  ServiceLocator.getReader().resolveNames(unread,""+AppContext.currentTimetagId,""+AppContext.currentUserId);

  for (Iterator i=unread.iterator();i.hasNext();)
    {
    node=(NodeInfo2)i.next();
    CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
    "         object with unread message(s): "+node);
    // Message nodes carry no status, priority or progress, so -1, -1 and 0 are used as
    // placeholders.
    childNode=new FilterableTreeNode(new ProgressNodeData(node.getType(),node.getId(),node.getName(),(short)-1,(short)-1,0.0,(short)0,""));
    parentLevelChildren.add(childNode);
    addNode((short)17,childNode);
    }
  }
  
private void addManagedProjects(FilterableTreeNode parentLevelChildren)
  {
  ProgressSummary node;
  FilterableTreeNode childNode;

  // A project is listed only when its user is a manager and it has at least one sprint whose
  // status is not 30. Completed is the sum of progress*estimated/100 over its sprint tasks; for
  // example, progress 50 on an estimate of 4 adds 2.
  HashMap nodeNameById=loadMap((short)1011,"SELECT p1.project_id, project_name,     (      SELECT SUM(progress*estimated/100)      FROM table_project p2, table_sprint s2, table_sprint_task, table_task      WHERE p2.project_id=p1.project_id      AND p2.project_id=s2.project_id      AND s2.sprint_id=table_sprint_task.sprint_id      AND table_sprint_task.task_id=table_task.task_id      ) AS completed,     (      SELECT SUM(estimated)      FROM table_task, table_folder       WHERE table_folder.project_id=p1.project_id       AND table_folder.folder_id=table_task.folder_id      ) AS total FROM table_project p1, table_project_manager, table_sprint s1,   (    SELECT p3.project_id, COUNT(s3.sprint_id) AS nbActiveSprint    FROM table_project p3, table_sprint s3    WHERE p3.project_id=s3.project_id    AND s3.status!=30    GROUP BY p3.project_id   ) p4 WHERE p1.project_id=table_project_manager.project_id AND p1.project_id=p4.project_id AND nbActiveSprint>0 AND table_project_manager.user_id=#user_id#"
    .replaceFirst("#user_id#",AppContext.currentUserId));

  for (Iterator i=nodeNameById.keySet().iterator();i.hasNext();)
    {
    int id=((Integer)i.next()).intValue();
    node=(ProgressSummary)nodeNameById.get(Integer.valueOf(id));
    CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
    "         project: "+id+" : "+node);
    childNode=new FilterableTreeNode(new ProgressNodeData((short)26,id,node.name,(short)-1,(short)-1,node.completed,(short)(int)node.total,AppContext.localization.getTerm("label.man_days")));
    // -- add sprint children
    HashMap folderNodeNameById=loadMap((short)1013,"SELECT s1.sprint_id, sprint_name, status, \t( \t SELECT SUM(progress*estimated/100) \t FROM table_sprint, table_sprint_task, table_task \t WHERE table_sprint.sprint_id=s1.sprint_id \t AND table_sprint.sprint_id=table_sprint_task.sprint_id \t AND table_sprint_task.task_id=table_task.task_id \t) AS completed, \t( \t SELECT SUM(estimated) \t FROM table_sprint_task, table_task \t WHERE table_sprint_task.sprint_id=s1.sprint_id \t AND table_sprint_task.task_id=table_task.task_id \t) AS total FROM table_sprint s1, table_project WHERE table_project.project_id=#project_id# AND table_project.project_id=s1.project_id AND s1.status!=30 ORDER BY sprint_name"
        .replaceFirst("#project_id#",""+id));
      
      SprintSummary folderNode;
      
      for (Iterator i2=folderNodeNameById.keySet().iterator();i2.hasNext();)
        {
        int id2=((Integer)i2.next()).intValue();
        folderNode=(SprintSummary)folderNodeNameById.get(Integer.valueOf(id2));
        CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
        "         sprint: "+id2+" : "+folderNode);
        FilterableTreeNode folderChildNode=new FilterableTreeNode(
          new ProgressNodeData((short)28,id2,folderNode.name,folderNode.status,(short)-1,folderNode.completed,(short)(int)folderNode.total,AppContext.localization.getTerm("label.man_days")));
        childNode.add(folderChildNode);
        addNode((short)17,folderChildNode);
        }

    parentLevelChildren.add(childNode);
    addNode((short)17,childNode);
    }
  }
  
private void addAssignedTasks(FilterableTreeNode parentLevelChildren)
  {
  TaskSummary node;
  FilterableTreeNode childNode;

  // Only tasks under 100 percent progress are listed. Days are turned into hours by multiplying by
  // 24: progress 25 on an estimate of 2 days gives 12 of 48 hours.
  HashMap nodeNameById=loadMap((short)1012,"SELECT table_sprint_task.task_id, task_name, priority, progress*estimated*24/100, estimated*24 FROM table_sprint_task, table_task WHERE table_sprint_task.assigned_to=#user_id# AND progress<100 AND table_sprint_task.task_id=table_task.task_id"
    .replaceFirst("#user_id#",AppContext.currentUserId));

  for (Iterator i=nodeNameById.keySet().iterator();i.hasNext();)
    {
    int id=((Integer)i.next()).intValue();
    node=(TaskSummary)nodeNameById.get(Integer.valueOf(id));
    CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
    "         task: "+id+" : "+node);
    childNode=new FilterableTreeNode(new ProgressNodeData((short)27,id,node.name,(short)-1,node.priority,node.completed,(short)(int)node.total,AppContext.localization.getTerm("label.hours")));
    parentLevelChildren.add(childNode);
    addNode((short)17,childNode);
    }
  }
  
private void addAuthoredTests(FilterableTreeNode parentLevelChildren)
  {
  ProgressSummary node;
  FilterableTreeNode childNode;

  // Counts each authored test's test cases that are marked as authored against all of its test
  // cases.
  HashMap nodeNameById=loadMap((short)1011,"SELECT t1.test_id, test_name,    ( \t  SELECT COUNT(*) \t  FROM table_case  \t  WHERE table_case.test_id=t1.test_id \t  AND testcase_auth_completed=1 \t ) AS completed, \t ( \t  SELECT COUNT(*) \t  FROM table_case \t  WHERE table_case.test_id=t1.test_id \t ) AS total FROM table_test t1 WHERE t1.author_id=#user_id#"
    .replaceFirst("#user_id#",AppContext.currentUserId));

  for (Iterator i=nodeNameById.keySet().iterator();i.hasNext();)
    {
    int id=((Integer)i.next()).intValue();
    node=(ProgressSummary)nodeNameById.get(Integer.valueOf(id));
    CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
    "         test: "+node);
    // -- only tests whose completed count differs from the total
    if (node.completed!=node.total)
      {
      childNode=new FilterableTreeNode(new ProgressNodeData((short)6,id,node.name,(short)-1,(short)-1,node.completed,(short)(int)node.total,AppContext.localization.getTerm("element.testcases")));
      parentLevelChildren.add(childNode);
      addNode((short)17,childNode);
      }
    }
  }
  
private void addDevelopedTests(FilterableTreeNode parentLevelChildren)
  {
  ProgressSummary node;
  FilterableTreeNode childNode;

  // This is the same as the authored count, but it uses the development flag and the developer
  // column.
  HashMap nodeNameById=loadMap((short)1011,"SELECT t1.test_id, test_name,      ( \t  SELECT COUNT(*) \t  FROM table_case  \t  WHERE table_case.test_id=t1.test_id \t  AND testcase_dev_completed=1 \t ) AS completed, \t ( \t  SELECT COUNT(*) \t  FROM table_case \t  WHERE table_case.test_id=t1.test_id \t ) AS total FROM table_test t1 WHERE t1.developer_id=#user_id#"
    .replaceFirst("#user_id#",AppContext.currentUserId));

  for (Iterator i=nodeNameById.keySet().iterator();i.hasNext();)
    {
    int id=((Integer)i.next()).intValue();
    node=(ProgressSummary)nodeNameById.get(Integer.valueOf(id));
    CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ",
    "         test: "+node);
    // -- only tests whose completed count differs from the total
    if (node.completed!=node.total)
      {
      childNode=new FilterableTreeNode(new ProgressNodeData((short)6,id,node.name,(short)-1,(short)-1,node.completed,(short)(int)node.total,AppContext.localization.getTerm("element.testcases")));
      parentLevelChildren.add(childNode);
      addNode((short)17,childNode);
      }
    }
  }
  private int loadState = 0;
  private final boolean verbose = false;
  private boolean loaded = false;


  /**
   * Rebuilds AppContext.agentTreeModel from scratch. When loadedInBackground is false the busy
   * indicator is shown first. It is hidden at the end in either case, so a background load also
   * clears an indicator raised by someone else.
   */
  public void loadAgentTree(boolean loadedInBackground) {

    if (! loadedInBackground) DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getAgentTree()...");

    // The indexes are replaced before the new root is built, so no entries from the previous tree
    // survive the reload. Code that already holds the old Hashtable objects keeps seeing stale
    // data.
    AppContext.agentNodeIndex = new Hashtable();
    AppContext.agentSearchIndex = new Hashtable();
    AppContext.agentTreeModel = new FilterableTreeNode(new AgentNodeData((short) 1, 3, AppContext.localization.getTerm("element.root")));

    // The root is registered before any query runs, so the model is already usable if every query
    // returns nothing.
    addNode((short) 3, AppContext.agentTreeModel);

    final String DATASET_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
    // The LEFT JOIN gives every folder at least one row. A folder with no subfolders gets a null
    // third column. Ordering by A.folder_id keeps all child rows of one folder next to each other.
    final String DATASET_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
    final String DATASET_QUERY_AGENT_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, agent_id, agent_name FROM table_agent, table_folder WHERE table_agent.folder_id=table_folder.folder_id #sort_clause#";
    final String PLUGIN_QUERY = "SELECT agent_id, agent_name, agent_os, last_keepalive, last_work FROM table_agent";

    String sortClause = "ORDER BY folder_id, agent_name, agent_os";

    // When this flag is 1, agents are listed in id order instead of by name and OS.
    if(AppContext.inProgressStatusCode == 1) {
      sortClause = "ORDER BY folder_id, agent_id";
    }

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting agent tree " + ((loadedInBackground)?"in background...":"in main thread..."));

    // replaceFirst fills only the first placeholder, and the query has exactly one. The literal
    // folder id differs for each tree type and must match the root of that tree.
    HashMap rootFolders = loadMap((short) 1001, DATASET_QUERY_FOLDER.replaceFirst("#root_folder_id#", "8"));
    HashMap folderParents = loadMap((short) 1003, DATASET_QUERY_FOLDER_TREE);
    HashMap folderNames = loadMap((short) 1003, DATASET_QUERY_AGENT_TREE.replaceFirst("#sort_clause#", sortClause));
    HashMap plugins = loadMap((short) 1039, PLUGIN_QUERY);

    addAgentRoots(rootFolders, folderParents, folderNames, plugins, AppContext.agentTreeModel);

    // Hidden unconditionally, unlike the show above, which only happens in the foreground.
    DatabaseSetup.setStudioVisible(false);
  }


  public void loadSqlReportTree() {
    loadSqlReportTree(false);
  }


  /**
   * Same sequence as loadAgentTree, but for SQL reports into AppContext.sqlReportTreeModel. It is driven by
   * cancelledStatusCode and a different root folder literal.
   */
  public void loadSqlReportTree(boolean loadedInBackground) {
    if (! loadedInBackground) DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getSqlReportTree()...");

    AppContext.sqlReportNodeIndex = new Hashtable();
    AppContext.sqlReportSearchIndex = new Hashtable();
    AppContext.sqlReportTreeModel = new FilterableTreeNode(new ReportNode((short) 1, 11, AppContext.localization.getTerm("element.root")));

    addNode((short) 11, AppContext.sqlReportTreeModel);

    final String SQLREPORT_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
    final String SQLREPORT_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
    final String SQLREPORT_QUERY_SQLREPORT_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, sqlreport_id, sqlreport_name FROM table_sqlreport, table_folder WHERE table_sqlreport.folder_id=table_folder.folder_id #sort_clause#";
    final String LEAF_QUERY = "SELECT sqlreport_id, sqlreport_name FROM table_sqlreport";

    String sortClause = "ORDER BY folder_id, sqlreport_name";

    if(AppContext.cancelledStatusCode == 1) {
      sortClause = "ORDER BY folder_id, sqlreport_id";
    }

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting sql report tree " + ((loadedInBackground)?"in background...":"in main thread..."));

    HashMap rootFolders = loadMap((short) 1001, SQLREPORT_QUERY_FOLDER.replaceFirst("#root_folder_id#", "12"));
    HashMap folderParents = loadMap((short) 1003, SQLREPORT_QUERY_FOLDER_TREE);
    HashMap folderNames = loadMap((short) 1003, SQLREPORT_QUERY_SQLREPORT_TREE.replaceFirst("#sort_clause#", sortClause));
    // The leaf query is loaded with the same loader code as the root folder query, not the one
    // used for the plugin map in the agent tree.
    HashMap plugins = loadMap((short) 1001, LEAF_QUERY);

    addSqlReportRoots(rootFolders, folderParents, folderNames, plugins, AppContext.sqlReportTreeModel);

    DatabaseSetup.setStudioVisible(false);
  }


  public void loadAssetTree() {
    loadAssetTree(false);
  }

  /**
   * Asset tree loader. Besides assets it also loads the rcase rows that live in the same folders,
   * so both sort clauses must switch together.
   */
  public void loadAssetTree(boolean loadedInBackground) {
    if (! loadedInBackground) DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getAssetTree()...");

    AppContext.assetNodeIndex = new Hashtable();
    AppContext.assetSearchIndex = new Hashtable();
    AppContext.assetTreeModel = new FilterableTreeNode(new AssetElement((short) 1, 12, AppContext.localization.getTerm("element.root")));

    addNode((short) 12, AppContext.assetTreeModel);

    final String ASSET_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
    final String ASSET_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
    final String ASSET_QUERY_ASSET_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, asset_id, asset_name FROM table_asset, table_folder WHERE table_asset.folder_id=table_folder.folder_id #sort_clause#";
    final String ASSET_QUERY_RCASE_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, rcase_id FROM table_rcase, table_folder WHERE table_rcase.folder_id=table_folder.folder_id #sort_clause#";
    final String ASSET_TYPE_QUERY = "SELECT table_asset.asset_id, asset_name, asset_type_id FROM table_asset, table_asset_data, table_asset_data_tag WHERE 1=1 #condition_current_revision_asset#";
    final String ASSET_FILTER_QUERY = "SELECT rcase_id, '0', rcase_name, rcase_dev_completed, rcase_auth_completed, '0' FROM table_rcase";

    String sortClause = "ORDER BY folder_id, asset_name";
    String sortClauseRCase = "ORDER BY folder_id, rcase_name";

    // Both clauses switch to id order together, so assets and rcases in one folder are ordered the
    // same way.
    if(AppContext.warningStatusCode == 1) {
      sortClause = "ORDER BY folder_id, asset_id";
      sortClauseRCase = "ORDER BY folder_id, rcase_id";
    }

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting asset tree " + ((loadedInBackground)?"in background...":"in main thread..."));

    HashMap rootFolders = loadMap((short) 1001, ASSET_QUERY_FOLDER.replaceFirst("#root_folder_id#", "13"));
    HashMap folderParents = loadMap((short) 1003, ASSET_QUERY_FOLDER_TREE);
    HashMap folderNames = loadMap((short) 1003, ASSET_QUERY_ASSET_TREE.replaceFirst("#sort_clause#", sortClause));
    HashMap folderRcases = loadMap((short) 1003, ASSET_QUERY_RCASE_TREE.replaceFirst("#sort_clause#", sortClauseRCase));
    // replaceAll treats its replacement as a regex replacement string. The condition built by
    // SqlQueryBuilder must therefore not contain an unescaped '$' or '\'.
    HashMap types = loadMap((short) 1004, ASSET_TYPE_QUERY.replaceAll("#condition_current_revision_asset#",SqlQueryBuilder.assetDataCondition("" + AppContext.currentTimetagId)));
    HashMap filteredRcases = loadMap((short) 1084, ASSET_FILTER_QUERY);

    addAssetRoots(rootFolders, folderParents, folderNames, folderRcases, types, filteredRcases, AppContext.assetTreeModel);

    DatabaseSetup.setStudioVisible(false);
  }



  public void loadDocumentTree() {
    loadDocumentTree(false);
  }

  /**
   * Document tree loader. The lock-state column is computed differently depending on
   * activeTabIndex.
   */
  public void loadDocumentTree(boolean loadedInBackground) {

    if (! loadedInBackground) DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getDocumentTree()...");

    AppContext.documentNodeIndex = new Hashtable();
    AppContext.documentSearchIndex = new Hashtable();
    AppContext.documentTreeModel = new FilterableTreeNode(new DocumentNodeData((short) 1, 10, AppContext.localization.getTerm("element.root")));

    addNode((short) 10, AppContext.documentTreeModel);

    final String DOCUMENT_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
    final String DOCUMENT_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
    final String DOCUMENT_QUERY_DOCUMENT_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, attachment_id, attachment_name FROM table_folder_attach, table_folder WHERE table_folder_attach.folder_id=table_folder.folder_id #sort_clause#";
    final String USER_QUERY_LOCKED = "SELECT attachment_id, attachment_name, (CASE WHEN locked_by>0 THEN 1 ELSE 0 END), locked_by, locked FROM table_folder_attach";
    final String USER_QUERY_OFFLINE = "SELECT attachment_id, attachment_name, ISNULL(locked_by, 0), locked_by, locked FROM table_folder_attach";
    // This form also lists table_user without a join condition, and it is chosen only for tab
    // index 1 or 4.
    final String USER_QUERY_NOT_NULL = "SELECT attachment_id, attachment_name, NOT ISNULL(locked_by), locked_by, locked FROM table_folder_attach, table_user ";

    String sortClause = "ORDER BY folder_id, attachment_name";

    if(AppContext.abortedStatusCode == 1) {
      sortClause = "ORDER BY folder_id, attachment_id";
    }

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting document tree " + ((loadedInBackground)?"in background...":"in main thread..."));

    HashMap rootFolders = loadMap((short) 1001, DOCUMENT_QUERY_FOLDER.replaceFirst("#root_folder_id#", "11"));
    HashMap folderParents = loadMap((short) 1003, DOCUMENT_QUERY_FOLDER_TREE);
    HashMap variableNames = loadMap((short) 1003, DOCUMENT_QUERY_DOCUMENT_TREE.replaceFirst("#sort_clause#", sortClause));
    // If activeTabIndex is not 1 to 4, states stays null and addDocumentRoots receives null for
    // it.
    HashMap states = null;
    // the lock state expression depends on the database flavour
    if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
      states = loadMap((short) 1040, USER_QUERY_NOT_NULL);
    } else if (AppSettings.activeTabIndex == 2) {
      states = loadMap((short) 1040, USER_QUERY_LOCKED);
    } else if (AppSettings.activeTabIndex == 3) {
      states = loadMap((short) 1040, USER_QUERY_OFFLINE);
    }

    addDocumentRoots(rootFolders, folderParents, variableNames, states, AppContext.documentTreeModel);

    DatabaseSetup.setStudioVisible(false);
  }


  /**
   * Builds the requirement Excel report without touching the busy indicator or any AppContext
   * index or model. The caller's conditions string replaces the recent-items count used by the
   * tree loader.
   */
  public File buildRequirementReport(File targetDirectory, NodeInfo2 tree, CLocalization localization, String conditions) {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getRequirementExcelReport()...");

    final String REQINT_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
    final String REQINT_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
    final String REQINT_QUERY_REQINT_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#";
    final String REQINT_SELECT_QUERY = "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk_usage, risk_complexity, risk_maturity, risk_impact, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#";

    String sortClause = "ORDER BY folder_id, requirement_name";

    if(AppContext.passedStatusCode == 1) {
      sortClause = "ORDER BY folder_id, requirement_id";
    }

    HashMap rootFolders = loadMap((short) 1001, REQINT_QUERY_FOLDER.replaceFirst("#root_folder_id#", "3"));
    HashMap folderParents = loadMap((short) 1003, REQINT_QUERY_FOLDER_TREE);
    HashMap folderNames = loadMap((short) 1003, REQINT_QUERY_REQINT_TREE.replaceFirst("#sort_clause#", sortClause));
    HashMap otherData = loadMap((short) 1033, REQINT_SELECT_QUERY.replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition(conditions)));

    // The returned File comes straight from ReportExporter. This method adds no check of its own.
    return ReportExporter.exportRequirementReport(targetDirectory, tree, localization, conditions, rootFolders, folderParents, folderNames, otherData);
  }


  public void loadRequirementTree() {
    loadRequirementTree(false);
  }


  /**
   * The busy indicator is both shown and hidden only when AppContext.showGrid is set. Without it,
   * a foreground load gives no visual feedback.
   */
  public void loadRequirementTree(boolean loadedInBackground) {
    if (! loadedInBackground && AppSettings.showGrid) DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getReqTree()...");

    AppContext.requirementNodeIndex = new Hashtable();
    AppContext.requirementSearchIndex = new Hashtable();
    AppContext.requirementTreeModel = new FilterableTreeNode(new RequirementNode((short) 1, 4, AppContext.localization.getTerm("element.root")));

    addNode((short) 4, AppContext.requirementTreeModel);

    // When requirementsEnabled is false, no query runs and the model keeps only the root node added
    // above.
    if (AppContext.requirementsEnabled) {
      final String REQINT_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
      final String REQINT_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
      final String REQINT_QUERY_REQINT_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#";
      final String REQINT_QUERY_GENERIC_REQINT_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#";
      final String REQINT_TYPE_QUERY = "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#";
      // Ordering by external_id descending decides which row wins if loadMap keys its map by
      // requirement id.
      final String REQINT_TYPE_QUERY2 = "SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC";
      // The #conn_index# placeholder is filled with "0" after the tag condition has been
      // substituted.
      final String REQINT_QUERY_COV_SPEC_REQINT_LINK = "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE conn_index=#conn_index# #condition_current_link_req_spec# ORDER BY requirement_id, specification_id";
      final String REQINT_QUERY_COV_TEST_REQINT_LINK = "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id";

      String sortClause = "ORDER BY folder_id, requirement_name";

      if(AppContext.passedStatusCode == 1) {
        sortClause = "ORDER BY folder_id, requirement_id";
      }

      // generic requirements have no name column to sort on
      if(AppContext.requirementDatabaseTypes[0] == 2) {
        sortClause = "ORDER BY folder_id, requirement_id";
      }

      // Only values 1, 2, 6, 8, 10, 13 and 16 are handled. Any other value leaves the model with
      // just its root.
      switch(AppContext.requirementDatabaseTypes[0]) {
        case 1:{
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting requirement tree " + ((loadedInBackground)?"in background...":"in main thread..."));

          HashMap rootFolders = loadMap((short) 1001, REQINT_QUERY_FOLDER.replaceFirst("#root_folder_id#", "3"));
          HashMap folderParents = loadMap((short) 1003, REQINT_QUERY_FOLDER_TREE);
          HashMap folderNames = loadMap((short) 1003, REQINT_QUERY_REQINT_TREE.replaceFirst("#sort_clause#", sortClause));
          HashMap types = loadMap((short) 1032, REQINT_TYPE_QUERY.replaceAll("#condition_current_revision_reqint#",SqlQueryBuilder.requirementDataCondition("" + AppContext.currentTimetagId)));
          // Coverage comes from specification links when specifications are in the lifecycle,
          // otherwise from test links. Both branches fill the same map slot, so
          // addRequirementRoots cannot tell which one was used.
          HashMap coveredReqInts = AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()?loadMap((short) 1002, REQINT_QUERY_COV_SPEC_REQINT_LINK.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("" + AppContext.currentTimetagId)).replaceFirst("#conn_index#","0")):loadMap((short) 1002, REQINT_QUERY_COV_TEST_REQINT_LINK.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)).replaceFirst("#conn_index#","0"));
          addRequirementRoots(rootFolders, folderParents, folderNames, types, coveredReqInts, AppContext.requirementTreeModel);

          break;
        }
        case 2:{

          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting generic requirement tree " + ((loadedInBackground)?"in background...":"in main thread..."));

          HashMap rootFolders = loadMap((short) 1001, REQINT_QUERY_FOLDER.replaceFirst("#root_folder_id#", "3"));
          HashMap folderParents = loadMap((short) 1003, REQINT_QUERY_FOLDER_TREE);
          HashMap folderNames = loadMap((short) 1003, REQINT_QUERY_GENERIC_REQINT_TREE.replaceFirst("#sort_clause#", sortClause));
          // Generic requirements use a two-column id/external_id map instead of the status and
          // priority data of the internal type query.
          HashMap types = loadMap((short) 1000, REQINT_TYPE_QUERY2);
          HashMap coveredReqInts = AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()?loadMap((short) 1002, REQINT_QUERY_COV_SPEC_REQINT_LINK.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("" + AppContext.currentTimetagId)).replaceFirst("#conn_index#","0")):loadMap((short) 1002, REQINT_QUERY_COV_TEST_REQINT_LINK.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)).replaceFirst("#conn_index#","0"));
          addGenericRequirementRoots(rootFolders, folderParents, folderNames, types, coveredReqInts, AppContext.requirementTreeModel);

          break;
        }
        // requirements held by an external source
        case 6:
        // These sources fill the tree through applyTree instead of SQL. The folder queries are not
        // run for them.
        case 8:
        case 10:
        case 13:
        case 16: {
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting external requirement tree " + ((loadedInBackground)?"in background...":"in main thread..."));
          applyTree(AppContext.requirementTreeModel);
          break;
        }
      }
    }

    if (AppSettings.showGrid) DatabaseSetup.setStudioVisible(false);
  }


  /**
   * Delegates population of the given model to service entry 0.
   */
  public void applyTree(FilterableTreeNode model) {
    ServiceLocator.getRequirementEngine(0).expandNode(model);
  }


  /**
   * Specification counterpart of buildRequirementReport, using failedStatusCode for the sort order
   * and the caller's conditions for the revision filter.
   */
  public File buildSpecificationReport(File campaignReportFile, NodeInfo2 tree, CLocalization localization, String conditions) {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getSpecificationExcelReport()...");

    final String SPEC_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
    final String SPEC_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
    final String SPEC_QUERY_SPEC_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#";
    final String SPEC_SELECT_QUERY = "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#";

    String sortClause = "ORDER BY folder_id, specification_name";

    if(AppContext.failedStatusCode == 1) {
      sortClause = "ORDER BY folder_id, specification_id";
    }

    HashMap rootFolders = loadMap((short) 1001, SPEC_QUERY_FOLDER.replaceFirst("#root_folder_id#", "4"));
    HashMap folderParents = loadMap((short) 1003, SPEC_QUERY_FOLDER_TREE);
    HashMap folderNames = loadMap((short) 1003, SPEC_QUERY_SPEC_TREE.replaceFirst("#sort_clause#", sortClause));
    HashMap otherData = loadMap((short) 1034, SPEC_SELECT_QUERY.replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(conditions)));

    return ReportExporter.exportSpecificationReport(campaignReportFile, tree, localization, conditions, rootFolders, folderParents, folderNames, otherData);
  }


  public void loadSpecTree() {
    loadSpecTree(false);
  }


  /**
   * Specification tree loader. As with requirements, the busy indicator is used only when showGrid
   * is set, but the queries always run here.
   */
  public void loadSpecTree(boolean loadedInBackground) {
    if (! loadedInBackground && AppSettings.showGrid) DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getSpecTree()...");

    AppContext.specificationNodeIndex = new Hashtable();
    AppContext.specificationSearchIndex = new Hashtable();
    AppContext.specificationTreeModel = new FilterableTreeNode(new SpecificationNode((short) 1, 5, AppContext.localization.getTerm("element.root")));

    addNode((short) 5, AppContext.specificationTreeModel);

    final String SPEC_QUERY_FOLDER = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
    final String SPEC_QUERY_FOLDER_TREE = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
    final String SPEC_QUERY_SPEC_TREE = "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#";
    final String SPEC_TYPE_QUERY = "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#";
    // DISTINCT plus the ORDER BY keeps one row per specification/test pair, grouped by
    // specification.
    final String SPEC_QUERY_TEST_SPEC_LINK = "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE 1=1 #condition_current_link_spec_test# ORDER BY specification_id, test_id";

    String sortClause = "ORDER BY folder_id, specification_name";

    // When this flag is 1, specifications are listed in id order instead of by name.
    if(AppContext.failedStatusCode == 1) {
      sortClause = "ORDER BY folder_id, specification_id";
    }

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting spec tree " + ((loadedInBackground)?"in background...":"in main thread..."));

    HashMap rootFolders = loadMap((short) 1001, SPEC_QUERY_FOLDER.replaceFirst("#root_folder_id#", "4"));
    HashMap folderParents = loadMap((short) 1003, SPEC_QUERY_FOLDER_TREE);
    HashMap folderNames = loadMap((short) 1003, SPEC_QUERY_SPEC_TREE.replaceFirst("#sort_clause#", sortClause));
    HashMap types = loadMap((short) 1034, SPEC_TYPE_QUERY.replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + AppContext.currentTimetagId)));
    HashMap links = loadMap((short) 1002, SPEC_QUERY_TEST_SPEC_LINK.replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("" + AppContext.currentTimetagId)));

    addSpecificationRoots(rootFolders, folderParents, folderNames, types, links, AppContext.specificationTreeModel);


    if (AppSettings.showGrid) DatabaseSetup.setStudioVisible(false);
  }


  /**
   * Forwards to loadProjectTree with false as its third argument. The spinner and
   * enableShortcutIcons values are passed through unchanged.
   */
  public void loadTrees(boolean spinner, boolean enableShortcutIcons) {
    loadProjectTree(spinner, enableShortcutIcons, false);
  }
    HashMap folderCampaigns;
    HashMap campaignExecutions;
    private int load = 0x0;

    public Vector getCampaignSessionIdsByFolder(int rootFolderId) {
        // Every return path below hides the studio again. An exception thrown between the two
        // calls leaves it visible, because there is no finally block.
        DatabaseSetup.setStudioVisible(true);

        // Load folders
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load campaigns
        String campaignQueryTemplate = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#";
        String campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");
        HashMap campaigns = loadMap((short) 1003, campaignQuery);

        // Load sessions
        HashMap sessions = null;
        // Tabs 1 and 4 use ISNULL(schedule_id) and tabs 2 and 3 use schedule_id IS NULL; both keep
        // only sessions that do not belong to a schedule. For any other tab, sessions stays null
        // and that null is what the collector receives.
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            campaignQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND ISNULL(schedule_id) #sort_clause#";
            campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY campaign_id, campaign_session_name, campaign_session_startDate");
            sessions = loadMap((short) 1003, campaignQuery);
        } else if (AppContext.activeTabIndex == 2 || AppContext.activeTabIndex == 3) {
            campaignQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND schedule_id IS NULL #sort_clause#";
            campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY campaign_id, campaign_session_name, campaign_session_startDate");
            sessions = loadMap((short) 1003, campaignQuery);
        }

        // Load campaigns for schedule tree
        campaignQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, schedule_id FROM table_sch, table_camp WHERE table_sch.campaign_id=table_camp.campaign_id #sort_clause#";
        campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY campaign_id, schedule_name");
        HashMap schedCampaigns = loadMap((short) 1003, campaignQuery);

        // Load schedule sessions
        campaignQueryTemplate = "SELECT table_sch.schedule_id, table_sch.schedule_name, campaign_session_id FROM table_sess, table_sch WHERE table_sess.schedule_id=table_sch.schedule_id #sort_clause#";
        campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY schedule_id, campaign_session_name, campaign_session_startDate");
        HashMap schedSessions = loadMap((short) 1003, campaignQuery);

        // The same folder and campaign maps feed both collectors, so the root folder is walked
        // once along each path.
        Vector campaignIds = new Vector();
        // Both collectors append to the same vector: first the ids reached through campaign
        // sessions, then those reached through schedules.
        collectCampaignTestIds(folders, campaigns, sessions, rootFolderId, campaignIds);
        collectScheduleSessionIds(folders, campaigns, schedCampaigns, schedSessions, rootFolderId, campaignIds);

        DatabaseSetup.setStudioVisible(false);

        return campaignIds;
    }

    public Vector getExploratorySessionIdsByFolder(int rootFolderId) {
        DatabaseSetup.setStudioVisible(true);

        // Load folders
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load explorations
        String campaignQueryTemplate = "SELECT table_folder.folder_id, table_folder.folder_name, expl_id FROM table_expl, table_folder WHERE table_expl.folder_id=table_folder.folder_id #sort_clause#";
        String campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY folder_id, expl_name");
        HashMap campaigns = loadMap((short) 1003, campaignQuery);
        
        Vector explIds = new Vector();
        collectDescendantIds(folders, campaigns, rootFolderId, explIds);

        DatabaseSetup.setStudioVisible(false);

        return explIds;
    }
    
    public Vector getCampaignFolderTree(int rootFolderId) {
        DatabaseSetup.setStudioVisible(true);

        // Load folders
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load campaigns
        String campaignQueryTemplate = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#";
        String campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");
        HashMap campaigns = loadMap((short) 1003, campaignQuery);
        
        Vector campaignIds = new Vector();
        collectDescendantIds(folders, campaigns, rootFolderId, campaignIds);

        DatabaseSetup.setStudioVisible(false);

        return campaignIds;
    }
    
    public Vector getTestCaseList(int rootFolderId) {
        DatabaseSetup.setStudioVisible(true);

        // Load tests by folder
        Vector testIds = getTestIdsByFolder(rootFolderId);
        
        // Load test cases
        String caseQuery = "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id ORDER BY test_id";
        HashMap cases = loadMap((short) 1003, caseQuery);
        
        Vector testCaseIds = new Vector();
        // Only cases whose test id appears in testIds are expected to be collected, although every
        // case row is loaded before filtering.
        collectTestIds(cases, testIds, testCaseIds);

        DatabaseSetup.setStudioVisible(false);

        return testCaseIds;
    }
    
    public FilterableTreeNode buildTestCaseTree(int testId) {
        // Create Test Case tree
        FilterableTreeNode testCaseModel = new FilterableTreeNode(new TestNode((short) 1, 0, AppContext.localization.getTerm("element.root")));
        // Both branches fill the same seven columns: type 7 rows come from ordinary cases
        // (reusable=0) and type 38 rows from reusable cases (reusable=1). The union is then sorted
        // by testcase_index, so the two kinds mix in index order.
        String query = "" +
            "SELECT * FROM (" +
                "SELECT table_case.case_id, testcase_name, testcase_index, testcase_auth_completed, testcase_dev_completed, table_case.locked, '7' AS type " +
                "FROM table_test, table_case, table_case_case_data, table_case_data, table_case_data_tag " +
                "WHERE table_test.test_id=#test_id#  AND table_test.test_id=table_case.test_id " +
                "AND table_case.reusable=0 #condition_current_revision_case# " +
                "UNION ALL " +
                "SELECT table_case.case_id, rcase_name, testcase_index, testcase_auth_completed, testcase_dev_completed, table_case.locked, '38' AS type " +
                "FROM table_test, table_case, table_rcase, table_rcase_rcase_data, table_rcase_data, table_rcase_data_tag " +
                "WHERE table_test.test_id=#test_id#  AND table_test.test_id=table_case.test_id " +
                "AND table_case.reusable=1 AND table_case.rcase_id=table_rcase.rcase_id #condition_current_revision_testcasercase# " +
            ") tmp ORDER BY testcase_index";

        // The placeholders are filled with replaceAll, so every #test_id# is replaced in both
        // branches. The revision conditions are built from currentTimetagId.
        query = query.replaceAll("#condition_current_revision_case#", SqlQueryBuilder.caseTagCondition("" + AppContext.currentTimetagId));
        query = query.replaceAll("#condition_current_revision_testcasercase#", SqlQueryBuilder.caseRcaseTagCondition("" + AppContext.currentTimetagId));
        query = query.replaceAll("#test_id#", "" + testId);

        runQueryIntoTree((short) 1081, query, testCaseModel);

        return testCaseModel;
    }
   
    public void loadTestCaseSteps() {
        String query = "SELECT testcase_steps FROM table_case_data";
        loadTestPlanSentences((short) 1082, query);
    }

    /**
     * Rebuilds on the calling thread, so the studio visibility toggling applies when the grid is
     * shown.
     */
    public void refreshCampaignTree() {
        loadCampaignTree(false);
    }

    public void loadCampaignTree(boolean asParentThread) {
        // The studio is shown only when this runs outside a parent thread and the grid is shown,
        // and it is hidden at the end only when the grid is shown. A caller that passes true does
        // not get the studio shown here, but may still see it hidden at the end.
        if (!asParentThread && AppContext.showGrid) {
            DatabaseSetup.setStudioVisible(true);
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getCampaignTree()...");
        // The result and version indexes are replaced with empty tables before the tree is
        // rebuilt, so entries from a previous load do not survive.
        AppContext.campaignNodeIndex = new Hashtable();
        AppContext.campaignSearchIndex = new Hashtable();

        CampaignNode rootNode = new CampaignNode((short) 1, 8, AppContext.localization.getTerm("element.root"));
        // The new root replaces AppContext.campaignTreeModel before any query runs; addRootFolderTree
        // later fills this same model.
        AppContext.campaignTreeModel = new FilterableTreeNode(rootNode);
        addNode((short) 8, AppContext.campaignTreeModel);

        // Sort clauses: by name by default, by id when the sort criterion is 1
        String campaignQueryTemplate = "ORDER BY folder_id, campaign_name";
        String explorationQueryTemplate = "ORDER BY folder_id, expl_name";
        String sessionQueryTemplate = "ORDER BY campaign_id, campaign_session_name, campaign_session_startDate";
        String scheduleQueryTemplate = "ORDER BY campaign_id, schedule_name";
        String scheduledSessionQueryTemplate = "ORDER BY schedule_id, campaign_session_name, campaign_session_startDate";
        
        // A skipped status code of 1 switches every tree level from name order to id order; the
        // session levels then also drop the start date tie-break.
        if (AppContext.skippedStatusCode == 1) {
            campaignQueryTemplate = "ORDER BY folder_id, campaign_id";
            explorationQueryTemplate = "ORDER BY folder_id, expl_id";
            sessionQueryTemplate = "ORDER BY campaign_id, campaign_session_id";
            scheduleQueryTemplate = "ORDER BY campaign_id, schedule_id";
            scheduledSessionQueryTemplate = "ORDER BY schedule_id, campaign_session_id";
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting campaign tree " + (asParentThread ? "in background..." : "in main thread..."));
        String executionUserQuery;
        String campaignQuery;

        // Get the folders in table folder
        String folderQuery = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
        // Only the children of folder 6 are loaded as top-level folders for the campaign tree.
        folderQuery = folderQuery.replaceFirst("#root_folder_id#", "6");
        HashMap topFolders = loadMap((short) 1001, folderQuery);

        // Load sub folders
        HashMap folderFolders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load campaigns
        campaignQuery = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#";
        campaignQuery = campaignQuery.replaceFirst("#sort_clause#", campaignQueryTemplate);
        HashMap campaignsByFolder = loadMap((short) 1003, campaignQuery);

        // Load locked campaigns
        executionUserQuery = "SELECT campaign_id, campaign_name, locked FROM table_camp";
        HashMap lockedCampaigns = loadMap((short) 1035, executionUserQuery);

        // Load explorations
        campaignQuery = "SELECT table_folder.folder_id, table_folder.folder_name, expl_id FROM table_expl, table_folder WHERE table_expl.folder_id=table_folder.folder_id #sort_clause#";
        campaignQuery = campaignQuery.replaceFirst("#sort_clause#", explorationQueryTemplate);
        HashMap explorationsByFolder = loadMap((short) 1003, campaignQuery);

        // Load exploration details
        executionUserQuery = "SELECT expl_id, expl_name, status, startDate, stopDate FROM table_expl";
        HashMap lockedExplorations = loadMap((short) 1096, executionUserQuery);

        // Load campaign executions
        String executionQueryTemplate = null;
        HashMap sessionsByCampaign = null;
        
        // Same tab split as getCampaignSessionIdsByFolder: for tabs other than 1 to 4, sessionsByCampaign stays
        // null and is passed on as null.
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            executionQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND ISNULL(schedule_id) #sort_clause#";
            executionQueryTemplate = executionQueryTemplate.replaceFirst("#sort_clause#", sessionQueryTemplate);
            sessionsByCampaign = loadMap((short) 1003, executionQueryTemplate);
        } else if (AppSettings.activeTabIndex == 2 || AppSettings.activeTabIndex == 3) {
            executionQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND schedule_id IS NULL #sort_clause#";
            executionQueryTemplate = executionQueryTemplate.replaceFirst("#sort_clause#", sessionQueryTemplate);
            sessionsByCampaign = loadMap((short) 1003, executionQueryTemplate);
        }

        // Load campaigns for schedule tree
        campaignQuery = "SELECT table_camp.campaign_id, table_camp.campaign_name, schedule_id FROM table_sch, table_camp WHERE table_sch.campaign_id=table_camp.campaign_id #sort_clause#";
        campaignQuery = campaignQuery.replaceFirst("#sort_clause#", scheduleQueryTemplate);
        HashMap schedulesByCampaign = loadMap((short) 1003, campaignQuery);

        // Load schedule details
        executionUserQuery = "SELECT schedule_id, schedule_name, schedule_nextStartDate FROM table_sch";
        HashMap lockedSchedules = loadMap((short) 1095, executionUserQuery);

        // Load campaign executions for schedule tree
        executionQueryTemplate = "SELECT table_sch.schedule_id, table_sch.schedule_name, campaign_session_id FROM table_sess, table_sch WHERE table_sess.schedule_id=table_sch.schedule_id #sort_clause#";
        executionQueryTemplate = executionQueryTemplate.replaceFirst("#sort_clause#", scheduledSessionQueryTemplate);
        HashMap sessionsBySchedule = loadMap((short) 1003, executionQueryTemplate);
        Object folderNode = null;
        Object campaignNode = null;
        Object sessionNode = null;
        Object scheduleNode = null;
        HashMap lockedSessions;
        // Progress counters are computed only when the ZENRANO_ALM plugin entry is present and at
        // least one progress display option is on; otherwise the cheaper query with zeroed
        // counters is used.
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null && 
           (AppContext.applicationConfigBackup.progressInCampaignTreeEnabled || AppContext.applicationConfigBackup.progressNumbersInCampaignTreeEnabled)) {

            // The inner query sums results per session and per estimated test time, so each time
            // column is that group's result count times test_estimatedTime divided by 1000. The
            // outer query then adds those groups back into one row per session.
            String campaignSessionQuery = "SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted), SUM(notExecutable),        SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status";

            lockedSessions = loadMap((short) 1038, campaignSessionQuery);
            HashMap nbInstances = loadMap((short) 1000, "SELECT campaign_session_id, COUNT(*) AS nbInstances FROM table_instance GROUP BY campaign_session_id");
            HashMap nbCases = loadMap((short) 1000, "SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_test_camp, table_case WHERE table_sess.campaign_id = table_test_camp.campaign_id AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id");
            HashMap scheduledNbCases = loadMap((short) 1000, "SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_sch, table_test_camp, table_case WHERE table_sess.schedule_id = table_sch.schedule_id AND table_sch.campaign_id = table_test_camp.campaign_id AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id");
            // Each session object in lockedSessions is updated in place, so the adjusted
            // not-executed count is what addRootFolderTree sees later.
            for (Integer sessionId : (Set<Integer>) lockedSessions.keySet()) {
                CampaignSessionRow campaignSession = (CampaignSessionRow) lockedSessions.get(sessionId);
                int numberOfInstances = 0;
                if (nbInstances.get(sessionId) != null) {
                    CIdDescriptor instances = (CIdDescriptor) nbInstances.get(sessionId);
                    numberOfInstances = instances.id;
                } else {
                    // A session with no row in table_instance counts as one instance, not zero, so
                    // its expected total still equals its case count instead of collapsing to
                    // zero.
                    numberOfInstances = 1;
                }
                // The count starts at one, not zero: a session found in neither case query is
                // treated as having a single expected case.
                int numberOfCases = 1;
                // Cases reached through the session's own campaign take precedence; the count
                // through the schedule's campaign is used only when the first query has no row for
                // the session.
                if (nbCases.get(sessionId) != null) {
                    CIdDescriptor cases = (CIdDescriptor) nbCases.get(sessionId);
                    numberOfCases = cases.id;
                } else if (scheduledNbCases.get(sessionId) != null) {
                    CIdDescriptor cases = (CIdDescriptor) scheduledNbCases.get(sessionId);
                    numberOfCases = cases.id;
                }
                // Not executed: expected executions minus all other results
                campaignSession.nbNotExecuted = numberOfInstances * numberOfCases - campaignSession.nbSuccess - campaignSession.nbFailure - campaignSession.nbIndefinite - campaignSession.nbNotApplicable;
            }
        } else {
            // Without progress display, the sessions are loaded with zeroed counters
            lockedSessions = loadMap((short) 1038, "SELECT campaign_session_id, campaign_session_name,        campaign_session_startDate, campaign_session_stopDate,        campaign_session_status,        0, 0, 0, 0, 0,        0, 0, 0, 0, 0,        0, status FROM table_sess");
        }

        // Assemble the campaign, session and sub session trees
        addRootFolderTree(topFolders, folderFolders, campaignsByFolder, lockedCampaigns, explorationsByFolder, lockedExplorations, sessionsByCampaign, schedulesByCampaign, lockedSchedules, sessionsBySchedule, lockedSessions, AppContext.campaignTreeModel);

        if (AppSettings.showGrid) {
            DatabaseSetup.setStudioVisible(false);
        }
    }

    /**
     * Returns an XML list with one object element per manual, unscheduled session of the campaign,
     * ordered as the session map iterates. Null, empty or non-numeric ids return an empty list
     * without querying.
     */
    public String buildCampaignSessionsXml(String campaignId) {
        if (campaignId == null || campaignId.length() == 0) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";
        // The id is spliced into the SQL text, so only plain numeric ids are accepted
        if (!campaignId.matches("\\d+")) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

        HashMap sessions = new HashMap();
        HashMap instances = new HashMap();
        HashMap cases = new HashMap();

        // Tabs 1 and 4 filter unscheduled sessions with ISNULL(schedule_id) and tabs 2 and 3 with
        // schedule_id IS NULL. The queries are otherwise identical. Any other tab index leaves all
        // three maps empty and yields an empty list.
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            // The inner query groups per session and per estimated time so each count can be
            // multiplied by its own test_estimatedTime before the outer query sums across times.
            // Time columns are the estimate divided by 1000.
            sessions = loadMap(
                    (short) 1038,
"SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted),        SUM(notExecutable), SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    WHERE campaign_id=#campaign_id#    AND ISNULL(schedule_id)    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status ORDER BY campaign_session_id DESC".replaceFirst("#campaign_id#", campaignId));
            instances = loadMap(
                    (short) 1000,
"SELECT table_instance.campaign_session_id, COUNT(*) AS nbInstances FROM table_instance, table_sess WHERE table_instance.campaign_session_id = table_sess.campaign_session_id AND campaign_id=#campaign_id# AND ISNULL(schedule_id) GROUP BY table_instance.campaign_session_id".replaceFirst("#campaign_id#", campaignId));
            // Cases are counted across every test attached to the campaign, not only the executed
            // ones, so the not-executed figure covers cases that never ran.
            cases = loadMap(
                    (short) 1000,
"SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_test_camp, table_case WHERE table_sess.campaign_id = table_test_camp.campaign_id AND table_sess.campaign_id=#campaign_id# AND ISNULL(schedule_id) AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id".replaceFirst("#campaign_id#", campaignId));
        } else if (AppSettings.activeTabIndex == 2 || AppSettings.activeTabIndex == 3) {
            sessions = loadMap(
                    (short) 1038,
"SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted),        SUM(notExecutable), SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    WHERE campaign_id=#campaign_id#    AND schedule_id IS NULL    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status ORDER BY campaign_session_id DESC".replaceFirst("#campaign_id#", campaignId));
            instances = loadMap(
                    (short) 1000,
"SELECT table_instance.campaign_session_id, COUNT(*) AS nbInstances FROM table_instance, table_sess WHERE table_instance.campaign_session_id = table_sess.campaign_session_id AND campaign_id=#campaign_id# AND schedule_id IS NULL GROUP BY table_instance.campaign_session_id".replaceFirst("#campaign_id#", campaignId));
            cases = loadMap(
                    (short) 1000,
"SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_test_camp, table_case WHERE table_sess.campaign_id = table_test_camp.campaign_id AND table_sess.campaign_id=#campaign_id# AND schedule_id IS NULL AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id".replaceFirst("#campaign_id#", campaignId));
        }

        Integer sessionId = null;
        String icon, typeStr, statusStr, freezeStr;
        CampaignSessionRow row = null;
        // The session map is keyed by session id. The instance and case maps share those keys and
        // may lack any of them.
        Iterator it = sessions.keySet().iterator();
        while (it.hasNext()) {
            sessionId = (Integer) it.next();

            row = (CampaignSessionRow) sessions.get(sessionId);

            // Status values other than 10, 20 and 30 keep the bare CAMPAIGNSESSION prefix.
            typeStr = "CAMPAIGNSESSION";
            switch (row.status) {
                case 10:
                    typeStr = "CAMPAIGNSESSION_STATUS_NEW";
                    break;
                case 20:
                    typeStr = "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED";
                    break;
                case 30:
                    typeStr = "CAMPAIGNSESSION_STATUS_APPROVED";
                    break;
                default:
                    break;
            }

            // A run status outside 1 to 5 adds no suffix, so the icon name goes straight from type
            // to freeze part.
            statusStr = "";
            switch (row.runStatus) {
                case 1:
                    statusStr = "_INITIALIZED";
                    break;
                case 2:
                    statusStr = "_RUNNING";
                    break;
                case 3:
                    statusStr = "_PAUSED";
                    break;
                case 4:
                    statusStr = "_TERMINATED";
                    break;
                case 5:
                    statusStr = "_ARMED";
                    break;
                default:
                    break;
            }

            // A freeze status of 1 gives the frozen icon and 2 the signed icon. Any other value
            // falls back to the plain tree icon.
            freezeStr = "_TREE";
            if (row.freezeStatus == 1) {
                freezeStr = "_FROZEN_TREE";
            } else if (row.freezeStatus == 2) {
                freezeStr = "_SIGNED_TREE";
            }

            // Icon is a combination of all elements...
            icon = typeStr + statusStr + freezeStr;

            // Number of instances per session
            int nbInstances = 0;
            int nbCases = 0;
            if (instances.get(sessionId) != null) {
                nbInstances = ((CIdDescriptor) instances.get(sessionId)).id;
            } else {
                // A session with no instance row is counted as one instance, so its cases still
                // contribute to the not-executed total instead of multiplying to zero.
                nbInstances = 1;
            }

            // Cases count per session
            if (cases.get(sessionId) != null) {
                nbCases = ((CIdDescriptor) cases.get(sessionId)).id;
            }

            // Expected outcomes are instances times distinct cases. For example, 3 instances and
            // 10 cases with 12 success, 4 failure, 2 indefinite and 1 not applicable give 30 - 19
            // = 11 not executed. The SQL notExecuted sum is overwritten here, so results never
            // recorded for an instance still count as not executed.
            row.nbNotExecuted = (nbInstances * nbCases) - row.nbSuccess - row.nbFailure - row.nbIndefinite - row.nbNotApplicable;

            // Recorded results can exceed instances times cases, for example when the case set of
            // the campaign shrank after execution, so the derived count is floored at zero rather
            // than emitted negative.
            if (row.nbNotExecuted < 0) {
                row.nbNotExecuted = 0;
            }

            // Only the name is escaped. The icon, dates and counts are written as they are, so
            // they must not contain quotes or markup. The nb attribute names are what the reader
            // of this XML expects. Renaming them means changing that reader too.
            xml.append("<object id=\"" + sessionId + "\" icon=\"" + icon + "\" formattedId=\"" + NodeInfo2.bracketedIdFor((short) 9,
                    sessionId.intValue()) + "\" name=\"" + CTextUtils.escapeAttributeString(row.name) + "\" startDate=\"" +
                    row.startDate + "\" stopDate=\"" + row.stopDate +
                    "\" runStatus=\"" + row.runStatus + "\"" +
                    " status=\"" + row.status + "\"" +
                    " freeze=\"" + row.freezeStatus + "\"" +
                    " nbS=\"" + row.nbSuccess + "\"" +
                    " nbF=\"" + row.nbFailure + "\"" +
                    " nbR=\"" + row.nbIndefinite + "\"" +
                    " nbNE=\"" + row.nbNotExecuted + "\"" +
                    " nbNA=\"" + row.nbNotApplicable + "\"" +
                    " nbST=\"" + row.successTime + "\"" +
                    " nbFT=\"" + row.failureTime + "\"" +
                    " nbRT=\"" + row.indefiniteTime + "\"" +
                    " nbNET=\"" + row.notExecutedTime + "\"" +
                    " nbNAT=\"" + row.notExecutableTime + "\"" +
                    "/>");
        }
        xml.append("</list>");
        return (xml.toString());
    }

    /**
     * Same output as the campaign variant but selects the sessions belonging to one schedule, with
     * no tab-dependent query choice.
     */
    public String buildScheduleSessionsXml(String scheduleId) {
        // Replace schedule_id keys with scheduleId value
        if (scheduleId == null || scheduleId.length() == 0) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";
        // The id is spliced into the SQL text, so only plain numeric ids are accepted
        if (!scheduleId.matches("\\d+")) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

        HashMap sessions = new HashMap();
        HashMap instances = new HashMap();
        HashMap cases = new HashMap();

        sessions = loadMap(
                (short) 1038,
"SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted),        SUM(notExecutable), SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    WHERE schedule_id=#schedule_id#    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status ORDER BY campaign_session_id DESC".replaceFirst("#schedule_id#", scheduleId));
        instances = loadMap(
                (short) 1000,
"SELECT table_instance.campaign_session_id, COUNT(*) AS nbInstances FROM table_instance, table_sess WHERE table_instance.campaign_session_id = table_sess.campaign_session_id AND schedule_id=#schedule_id# GROUP BY table_instance.campaign_session_id".replaceFirst("#schedule_id#", scheduleId));
        // Cases come from the campaign the schedule points to, reached through table_sch, since
        // schedule sessions carry no campaign link used here.
        cases = loadMap(
                (short) 1000,
"SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_sch, table_test_camp, table_case WHERE table_sess.schedule_id = table_sch.schedule_id AND table_sch.campaign_id = table_test_camp.campaign_id AND table_sch.schedule_id=#schedule_id# AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id".replaceFirst("#schedule_id#", scheduleId));
        Integer sessionId;
        String icon, typeStr, statusStr, freezeStr;
        CampaignSessionRow row;
        Iterator it = sessions.keySet().iterator();
        while (it.hasNext()) {
            sessionId = (Integer) it.next();

            row = (CampaignSessionRow) sessions.get(sessionId);

            typeStr = "CAMPAIGNSESSION";
            switch (row.status) {
                case 10:
                    typeStr = "CAMPAIGNSESSION_STATUS_NEW";
                    break;
                case 20:
                    typeStr = "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED";
                    break;
                case 30:
                    typeStr = "CAMPAIGNSESSION_STATUS_APPROVED";
                    break;
                default:
                    break;
            }

            statusStr = "";
            switch (row.runStatus) {
                case 1:
                    statusStr = "_INITIALIZED";
                    break;
                case 2:
                    statusStr = "_RUNNING";
                    break;
                case 3:
                    statusStr = "_PAUSED";
                    break;
                case 4:
                    statusStr = "_TERMINATED";
                    break;
                case 5:
                    statusStr = "_ARMED";
                    break;
                default:
                    break;
            }

            freezeStr = "_TREE";
            if (row.freezeStatus == 1) {
                freezeStr = "_FROZEN_TREE";
            } else if (row.freezeStatus == 2) {
                freezeStr = "_SIGNED_TREE";
            }

            // Icon is a combination of all elements...
            icon = typeStr + statusStr + freezeStr;

            // Number of instances per session
            int nbInstances = 0;
            int nbCases = 0;
            // Same fallback as for campaigns: a missing instance count is taken as one instance.
            if (instances.get(sessionId) != null) {
                nbInstances = ((CIdDescriptor) instances.get(sessionId)).id;
            } else {
                nbInstances = 1;
            }

            // Cases count per session
            if (cases.get(sessionId) != null) {
                nbCases = ((CIdDescriptor) cases.get(sessionId)).id;
            }

            // Expected outcomes are instances times distinct cases, minus every recorded result
            // other than not executed.
            row.nbNotExecuted = (nbInstances * nbCases) - row.nbSuccess - row.nbFailure - row.nbIndefinite - row.nbNotApplicable;

            // Floored at zero for the same reason as in the campaign list.
            if (row.nbNotExecuted < 0) {
                row.nbNotExecuted = 0;
            }

            xml.append("<object id=\"" + sessionId + "\" icon=\"" + icon + "\" formattedId=\""+
                    NodeInfo2.bracketedIdFor((short) 9, sessionId.intValue()) + "\" name=\"" + CTextUtils.escapeAttributeString(row.name) + "\" startDate=\"" +
                    row.startDate + "\" stopDate=\"" + row.stopDate + "\" runStatus=\"" + row.runStatus + "\"" +
                    " status=\"" + row.status + "\"" +
                    " freeze=\"" + row.freezeStatus + "\"" +
                    " nbS=\"" + row.nbSuccess + "\"" + " nbF=\"" + row.nbFailure + "\"" + " nbR=\"" + row.nbIndefinite + "\"" +
                    " nbNE=\"" + row.nbNotExecuted + "\"" + " nbNA=\"" + row.nbNotApplicable + "\"" + " nbST=\"" + row.successTime + "\"" +
                    " nbFT=\"" + row.failureTime + "\"" + " nbRT=\"" + row.indefiniteTime + "\"" + " nbNET=\"" + row.notExecutedTime + "\"" +
                    " nbNAT=\"" + row.notExecutableTime + "\"/>");
        }
        xml.append("</list>");
        return (xml.toString());
    }

    /**
     * Loads the folder, hierarchy, defect and defect-data maps and hands them to the exporter,
     * which writes the report to the given file.
     */
    public File exportDefectReport(File file, NodeInfo2 rootNode, CLocalization local, String filter) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getDefectExcelReport()...");

        // Defects are sorted by name within a folder unless notRunStatusCode is 1, in which case
        // they are sorted by id.
        String sortOrder = "ORDER BY folder_id, defect_name";
        if (AppSettings.notRunStatusCode == 1) sortOrder = "ORDER BY folder_id, defect_id";

        // Build list of folders
        HashMap defectFolders = loadMap(
                (short) 1001,
"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7"));

        // Load folder hierarchy
        HashMap subFolders = loadMap(
                (short) 1003,
"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Map of all defects
        HashMap defects = loadMap(
                (short) 1003,
"SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortOrder));

        // Map of all defects data
        HashMap defectsData = loadMap(
                (short) 1009,
"SELECT table_def_int.defect_id, defect_name, status, severity, priority, locked FROM table_def_int, table_def_int_data, table_def_int_data_tag WHERE 1=1 #condition_current_revision_defint#".replaceAll("#condition_current_revision_defint#",
                        SqlQueryBuilder.defectDataCondition(filter)));

        return ReportExporter.exportDefectReport(file, rootNode, local, filter, defectFolders, subFolders, defects, defectsData);
    }

    /**
     * Delegates to loadDefectTree with the second flag false.
     */
    public void refresh(boolean refresh) {
        loadDefectTree(refresh, false);
    }
	
	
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
			DatabaseSetup.setStudioVisible(true);
		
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
		
		AppSettings.defectNodeIndex = new Hashtable();
		AppSettings.defectSearchIndex = new Hashtable();
		AppContext.defectTreeModel = new FilterableTreeNode(new DefectTreeNode((short) 1, 9, AppContext.localization.getTerm("element.root")));
		addNode((short) 9, AppContext.defectTreeModel);	

		// Default order groups defects per folder and sorts them by name; notRunStatusCode 1
		// switches the second key to defect id. The folder id must stay the first key because the
		// defect rows are grouped by folder.
		String sortClause = "ORDER BY folder_id, defect_name";
		
		if (AppContext.notRunStatusCode == 1)
			sortClause = "ORDER BY folder_id, defect_id";		
		
		// With the toolbar hidden, no defect rows are loaded at all and the tree keeps only its
		// root node.
		if (AppContext.bugTrackingEnabled)
		{
			switch(AppContext.bugTrackingDatabaseTypes[0])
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
										loadMap((short) 1003, SQL_DEFECT_FOLDERS_DEFECTS_BY_DEFECT_ID.replaceAll("#condition_current_revision_defint#", SqlQueryBuilder.defectDataCondition(String.valueOf(AppContext.currentTimetagId))).
										replaceFirst("#sort_clause#", sortClause)),
								loadMap((short) 1009, SQL_DEFECT_MODELS_LONG.replaceAll("#condition_current_revision_defint#", SqlQueryBuilder.defectDataCondition(String.valueOf(AppContext.currentTimetagId)))),
								loadMap((short) 1002, SQL_LINKED_DEFECTS.replaceFirst("#conn_index#", "0")), AppContext.defectTreeModel);				
				
				break;
			case 2:	// generics
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting generic defect tree " + (quitVisibility ? "in background..." : "in main thread..."));		
				
				addGenericDefectRoots(loadMap((short) 1001, SQL_DEFECT_FOLDERS.replaceFirst("#root_folder_id#", "7")),
						loadMap((short) 1003, SQL_DEFECT_FOLDERS_HIERARCHY),
						loadMap((short) 1003, SQL_DEFECT_FOLDERS_DEFECTS_GEN_POR_MAX_DEFECT_ID),
						loadMap((short) 1000, SQL_DEFECT_MODELS_GEN),
						loadMap((short) 1002, SQL_LINKED_DEFECTS.replaceFirst("#conn_index#", "0")), AppContext.defectTreeModel);									
				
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
				
				populateTree(AppContext.defectTreeModel, value, testDefects);
				
				break;
			default:
				break;
			}		
		}
		
		if (AppContext.forScreen)
			DatabaseSetup.setStudioVisible(false);
	}
	
	/**
	 * The connector fills model in place; value is passed through unchanged as the show-closed
	 * flag.
	 */
	public void populateTree(FilterableTreeNode model, boolean value, HashMap testDefects)
	{
		ServiceLocator.getBugTrackingEngine(0).populateTree(model, value, testDefects);
	}
	
	/**
	 * Unlike loadDefectTree, this always toggles the busy indicator regardless of forScreen.
	 */
	public void loadCalendarTree()
	{
		DatabaseSetup.setStudioVisible(true);
		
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
		
		AppContext.calendarNodeIndex = new Hashtable();
		AppContext.calendarSearchIndex = new Hashtable();
		AppContext.calendarTreeModel = new FilterableTreeNode(new ScheduleNodeData((short) 1, 0, 0, AppContext.localization.getTerm("element.root")));
		// The root is registered before its children so later addNode calls for child nodes find a
		// registered parent.
		addNode((short) 16, AppContext.calendarTreeModel);
		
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
					loadMap((short) 1023, SQL_USER_HOLIDAYS), AppContext.calendarTreeModel);				

		DatabaseSetup.setStudioVisible(false);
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
				}
			}
		} 
		catch (SQLException e1)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlSentence);
			e1.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();		
		}
		catch (NumberFormatException e2)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "invalid convertion string -> int...");
			ErrorHandler2.promptRestartOnSqlError();		
		}
		catch (Exception e3)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e3.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
				}
			}
		} 
		catch (SQLException e1)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlSentence);
			e1.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();		
		}
		catch (Exception e3)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e3.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
				}
			}
		} 
		catch (SQLException e1)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlSentence);
			e1.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();		
		}
		catch (Exception e3)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e3.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
					ErrorHandler2.promptRestartOnSqlError();		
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
			
			FilterableTreeNode companyNode = new FilterableTreeNode(new UserNodeData((short) 13, companyId, companyName));
			rootNode.add(companyNode);
			addNode((short) 1, companyNode);
			
			CIdArrayDescriptor rootFolderIds = (CIdArrayDescriptor) folderIdsPor_COMPANY.get(companyId);
			
			// A company with no folder list still gets its own node, just without children.
			if (rootFolderIds != null)
			{
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "company: " + companyName);		
				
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
							CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);		
							
							FilterableTreeNode folderNode = new FilterableTreeNode(new UserNodeData((short) 3, folderId, rootFolder.name));
							companyNode.add(folderNode);
							addNode((short) 1, folderNode);
							
							addUserGroupNodes(folderPor_ID, subfolderPor_FOLDER, itemPor_FOLDER, itemDataPor_ID, linksPor_ITEM, folderId, rootFolder, folderNode);
						}
					}
				}
			}
		}
	}

  /**
   * Recursively adds the subfolders of one folder, then the user groups and users filed directly
   * under folder iD. Subfolders are placed before groups and users in each node.
   */
  private void addUserGroupNodes(HashMap folders,
                                 HashMap usersPerTestId, HashMap usersPerGroupId,
                                 HashMap users, HashMap groupNames, int iD,
                                 CNameAndIdArrayDescriptor cNameAndIdArrayDescriptor, FilterableTreeNode filterableTree) {
    FilterableTreeNode filterableTree1;
    CNameAndIdArrayDescriptor folder;
    CNameDescriptor groupName;
    UserDescriptor userRecord;

    if (cNameAndIdArrayDescriptor.idArray != null) {

      for (Iterator iterator0 = cNameAndIdArrayDescriptor.idArray.iterator(); iterator0.hasNext(); ) {

        int i = ((Integer) iterator0.next()).intValue();

        // Non-admins see only folders whose id is in AppSettings.selectedTests. A skipped folder
        // also hides its whole subtree, because the recursion below never runs for it.
        if ( (!AppSettings.isAdmin() && !AppSettings.selectedTests.contains(i))) {
          continue;
        }

        // The name lookup casts the map entry without a null check, so every child id listed in a
        // folder must have its own entry in folders.
        filterableTree1 = new FilterableTreeNode(new UserNodeData((short) 3,
            i, ( (CNameAndIdArrayDescriptor) folders.get(new Integer(i))).name));
        filterableTree.add(filterableTree1);
        addNode((short) 1, filterableTree1);

        // The same entry is fetched again only to drive the recursion. A leaf folder still needs
        // an entry in folders, with idArray null, to supply its name.
        folder = (CNameAndIdArrayDescriptor) folders.get(i);
        if (folder != null) {
          addUserGroupNodes(folders, usersPerTestId, usersPerGroupId, users,
                            groupNames,
                            i, folder, filterableTree1);
        }

      }
    }

    // Group ids are listed per folder in usersPerGroupId. Their names come from groupNames, and an
    // id with no name there is traced at level 2 and skipped instead of failing the build.
    folder = (CNameAndIdArrayDescriptor) usersPerGroupId.get(iD);

    if (folder != null) {
      CTraceUtils.trace((short) 4,
                        AppContext.traceLevel,
                        true, "[thread utils  ]  ",
                        "      folder: " + folder);
      for (Iterator iterator = folder.idArray.iterator(); iterator.hasNext(); ) {

        int card = ( (Integer) iterator.next()).intValue();

        groupName = (CNameDescriptor) groupNames.get(card);

        if (groupName == null) {
          CTraceUtils.trace((short) 2,
                            AppContext.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing user group data " + card);

          continue;
        }

        filterableTree1 = new FilterableTreeNode(new UserNodeData((short) 33, card, groupName.name));

        filterableTree.add(filterableTree1);

        addNode((short) 1, filterableTree1);

      }
    }

    // Users are attached after groups. An id missing from users is traced and skipped, like a
    // missing group.
    folder = (CNameAndIdArrayDescriptor) usersPerTestId.get(iD);
    if (folder != null) {
      CTraceUtils.trace((short) 4,
                        AppContext.traceLevel,
                        true, "[thread utils  ]  ",
                        "      folder: " + folder);
      for (Iterator iterator = folder.idArray.iterator(); iterator.hasNext(); ) {

        int test = ( (Integer) iterator.next()).intValue();

        userRecord = (UserDescriptor) users.get(test);

        if (userRecord == null) {
          CTraceUtils.trace((short) 2,
                            AppContext.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing user data " + test);

          continue;
        }

        filterableTree1 = new FilterableTreeNode(new UserNodeData((short) 12,
            test, userRecord.name, userRecord.enabled,
            userRecord.ldap, userRecord.email));

        filterableTree.add(filterableTree1);

        addNode((short) 1, filterableTree1);

      }
    }
  }

  /**
   * Builds one schedule branch per user. Absence and unavailability periods are expanded into
   * per-day tables, then the user's project folders are added below the user node.
   */
  private void addUserNodes(HashMap users, HashMap leaves, HashMap subFolderIds, HashMap folderIds,
                            HashMap usersByFolderId, HashMap today, HashMap yesterday, HashMap capacities, FilterableTreeNode filterableTree) {

    for (Iterator iterator0 = users.keySet().iterator(); iterator0.hasNext(); ) {
      int i = ( (Integer) iterator0.next()).intValue();

      UserDescriptor user = (UserDescriptor) users.get(i);

      CTraceUtils.trace((short) 4,
                        AppContext.traceLevel,
                        true, "[thread utils  ]  ",
                        "   user: " + i + " " + user);

      // one entry per absent day
      Hashtable capacity = new Hashtable();
      // Absences are read from the map passed as yesterday, keyed by user id. A user with no entry
      // gets an empty capacity table.
      AbsencesDescriptor absences = (AbsencesDescriptor) yesterday.get(i);

      if (absences != null) {
        ArrayList availabilities = absences.absences;

        for (int j = 0; j < availabilities.size(); j++) {
          AbsenceCalendarEntry absence = (AbsenceCalendarEntry) availabilities.get(j);

          Calendar currentDay = CCalendarUtils.getInstance();

          currentDay.setTime(CCalendarUtils.stringToCalendar(absence.startDate).
                             getTime());

          // Start and end dates are both inclusive. A period from day 3 to day 5 yields keys for
          // days 3, 4 and 5, and an end before the start yields none. Overlapping periods
          // overwrite a day's entry, so the one listed last wins.
          while (currentDay.compareTo(CCalendarUtils.stringToCalendar(absence.endDate)) <=
                 0) {
            // Keys are the simple-string form of each day, so callers must look days up with the
            // same CCalendarUtils formatting.
            capacity.put(CCalendarUtils.calendarToSimpleString(currentDay),

                         new StatusHolder(absence.status,

                                          absence.note));

            currentDay.add(Calendar.DATE, 1);
          }
        }
      }

      // one entry per unavailable day
      Hashtable locks = new Hashtable();
      // Unavailability periods come from the capacities map, keyed by user id. Each covered day
      // maps to TRUE, using the same inclusive expansion as absences.
      HolidaysDescriptor unavailability = (HolidaysDescriptor) capacities.get(i);
      if (unavailability != null) {
        ArrayList periods = unavailability.holidays;

        for (int j = 0; j < periods.size(); j++) {
          HolidayEntry period = (HolidayEntry) periods.get(j);

          Calendar currentDay = CCalendarUtils.getInstance();

          currentDay.setTime(CCalendarUtils.stringToCalendar(period.startDate).
                             getTime());

          while (currentDay.compareTo(CCalendarUtils.stringToCalendar(period.endDate)) <=
                 0) {
            locks.put(CCalendarUtils.calendarToSimpleString(currentDay), new Boolean(true));

            currentDay.add(Calendar.DATE, 1);
          }
        }
      }

      // The user id is passed as both the owner and the node id of the user's schedule node.
      FilterableTreeNode filterableTree1 = new FilterableTreeNode(new
          ScheduleNodeData((short) 12, i, i, user.name, capacity, locks));

      filterableTree.add(filterableTree1);

      addNode((short) 16, filterableTree1);

      // Every root folder id in leaves is repeated under each user. Ids 0 and 1 and id 9 are
      // excluded, and so is any id without an entry in subFolderIds.
      for (Iterator iterator2 = leaves.keySet().iterator(); iterator2.hasNext(); ) {

        int card = ( (Integer) iterator2.next()).intValue();

        if (card > 1 && card != 9) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor)
              subFolderIds.get(card);

          if (rootFolder != null) {
            CTraceUtils.trace((short) 4,
                              AppContext.traceLevel, true,
                              "[thread utils  ]  ",
                              "   rootFolder: " + rootFolder);
            ScheduleNodeData rootDescriptor = new ScheduleNodeData((short) 3,
                i, card, rootFolder.name);

            FilterableTreeNode treeNode = new FilterableTreeNode(rootDescriptor);

            filterableTree1.add(treeNode);

            addNode((short) 16, treeNode);

            // The argument order differs from the parameter names of addProjectNodes. subFolderIds
            // is bound to links, folderIds to sprintIdsPerProjectId, usersByFolderId to
            // projectIdsPerFolderId, and today to folderIds.
            addProjectNodes(subFolderIds, folderIds, usersByFolderId, today, i, card, rootFolder, treeNode);

          }
        }
      }

    }
  }

  /**
   * Recursively adds the subfolders of folder projectCopy for owner iD. It then adds the projects
   * filed in that folder, with the sprints of each project below it.
   */
  private void addProjectNodes(HashMap links, HashMap sprintIdsPerProjectId, HashMap projectIdsPerFolderId,
                               HashMap folderIds, int iD, int projectCopy, CNameAndIdArrayDescriptor cNameAndIdArrayDescriptor, FilterableTreeNode filterableTree) {

    FilterableTreeNode leaf;
    CNameAndIdArrayDescriptor folder;
    CNameAndIdArrayDescriptor project;
    Hashtable availability;
    Iterator iterator;
    int test;
    String name;
    SprintCalendar sprintCalendar;

    if (cNameAndIdArrayDescriptor.idArray != null) {
      for (Iterator iterator0 = cNameAndIdArrayDescriptor.idArray.iterator(); iterator0.hasNext(); ) {
        int map = ( (Integer) iterator0.next()).intValue();
        // Every child id must have an entry in links, or the name lookup throws.
        leaf = new FilterableTreeNode(new ScheduleNodeData((short) 3, iD,
        map,
        ( (CNameAndIdArrayDescriptor) links.get(new Integer(map))).name));
        filterableTree.add(leaf);

        addNode((short) 16, leaf);

        folder = (CNameAndIdArrayDescriptor) links.get(map);
        if (folder != null) {
          addProjectNodes(links, sprintIdsPerProjectId, projectIdsPerFolderId, folderIds, iD, map, folder, leaf);

        }
      }
    }

    folder = (CNameAndIdArrayDescriptor) sprintIdsPerProjectId.get(projectCopy);

    if (folder != null) {
      CTraceUtils.trace((short) 4,
                        AppContext.traceLevel,
                        true, "[thread utils  ]  ",
                        "         folder: " + folder);
      for (Iterator iterator1 = folder.idArray.iterator(); iterator1.hasNext(); ) {

        // A project id is looked up in projectIdsPerFolderId. The entry supplies the project name,
        // and its idArray lists the sprint ids.
        test = ( (Integer) iterator1.next()).intValue();

        project = (CNameAndIdArrayDescriptor) projectIdsPerFolderId.get(
            test);

        if (project != null) {
          name = project.name;

          CTraceUtils.trace((short) 4,
                            AppContext.traceLevel, true,
                            "[thread utils  ]  ",
                            "            project: "
                            + test + " " + name);
          leaf = new FilterableTreeNode(new ScheduleNodeData((short) 26, iD,
              test,
              name));

          filterableTree.add(leaf);

          addNode((short) 16, leaf);

          project = (CNameAndIdArrayDescriptor) projectIdsPerFolderId.get(
              test);

          if (project != null) {
            iterator = project.idArray.iterator();

            for (; iterator.hasNext(); ) {

              int seqNo = ( (Integer) iterator.next()).intValue();

              // Sprint calendars are keyed by the string ownerId + "_" + sprintId. Owner 4 with
              // sprint 17 is looked up as "4_17", so the same sprint can carry different data per
              // owner.
              sprintCalendar = (SprintCalendar) folderIds.get(
                  iD + "_" + seqNo);

              if (sprintCalendar != null) {
                CTraceUtils.trace((short) 4,
                                  AppContext.traceLevel,
                                  true,
                                  "[thread utils  ]  ",
                                  "               sprint: " +
                                  sprintCalendar);

                // Availability is loaded for each sprint and owner pair as strings. This runs once
                // per sprint per user, so the cost grows with users times sprints.
                availability = loadSprintAvailability(
                    seqNo + "", iD + "");

                FilterableTreeNode sprintLeaf = new FilterableTreeNode(new ScheduleNodeData((short) 28, iD,
                    seqNo, sprintCalendar.name, sprintCalendar.availability, availability));
                leaf.add(sprintLeaf);

                addNode((short) 16, sprintLeaf);

              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds the SUT tree. It adds company nodes, the root folders of each company, and then the
   * folders and SUTs below them through addSutFolders.
   */
  private void addSutCompanyNodes(HashMap companyNames, HashMap folders, HashMap subFolders,
                                HashMap leaves, HashMap materials, HashMap goals, HashMap statuses, FilterableTreeNode
                                currentNode) {
    FilterableTreeNode leaf;
    CNameAndIdArrayDescriptor rootFolder;
    for (Iterator iterator0 = companyNames.keySet().iterator(); iterator0.hasNext(); ) {
      CIdArrayDescriptor descriptor;
      Iterator iterator;
      Integer currentStep;
      int currentId = ( (Integer) iterator0.next()).intValue();

      // Companies are filtered with selectedSteps, while their folders are filtered with
      // selectedTests.
      if ( (AppSettings.isAdmin() ||
           AppSettings.selectedSteps.contains(currentId))) {

        // Company ids of 1 or less are never shown. The same cutoff applies to folder ids listed
        // under a company.
        if (currentId > 1) {
        // The name is read without a null check, so every key of companyNames needs a non-null
        // CNameDescriptor.
        String companyName = ( (CNameDescriptor) companyNames.get(currentId)).name;
        leaf = new FilterableTreeNode(new SutNodeData((short) 13, currentId, companyName));

        currentNode.add(leaf);

        addNode((short) 2, leaf);

        descriptor = (CIdArrayDescriptor) folders.get(currentId);

        if (descriptor != null) {

          CTraceUtils.trace((short) 4,
                            AppContext.traceLevel,
                            true, "[thread utils  ]  ",
                            "company: " + companyName);

          for (iterator = descriptor.idArray.iterator(); iterator.hasNext(); ) {

            currentStep = (Integer) iterator.next();

            if (currentStep.intValue() > 1) {
              if ( (AppSettings.isAdmin() ||
                   AppSettings.selectedTests.
                   contains(currentStep))) {
                rootFolder = (CNameAndIdArrayDescriptor)
                             subFolders.get(currentStep);

                if (rootFolder != null) {
                  CTraceUtils.trace((short) 4,
                                    AppContext.traceLevel,
                                    true,
                                    "[thread utils  ]  ",
                                    "   rootFolder: " + rootFolder);
                  FilterableTreeNode thirdNode = new FilterableTreeNode(new SutNodeData((short) 3,
                      currentStep.intValue(),
                      rootFolder.name));

                  leaf.add(thirdNode);

                  addNode((short) 2, thirdNode);

                  addSutFolders(subFolders, leaves, materials,
                                goals, statuses,
                                currentStep.intValue(), rootFolder,
                                thirdNode);

                }
              }
            }
          }
        }
        }
      }
    }
  }

  /**
   * Recursively adds the subfolders of one SUT folder, then the SUTs filed directly in
   * rootFolderIdCopy, together with their coverage, score, specification and result aggregates.
   */
  private void addSutFolders(HashMap subFolderIds, HashMap folderIds, HashMap sutDescriptorsById,
                             HashMap requirementIdsPerSutId, HashMap reqStatuses, int rootFolderIdCopy, CNameAndIdArrayDescriptor
                             rootFolderDescriptor, FilterableTreeNode currentNode) {
    CNameAndIdArrayDescriptor folderDescriptor;
    if (rootFolderDescriptor.idArray != null) {
      for (Iterator iterator0 = rootFolderDescriptor.idArray.iterator(); iterator0.hasNext(); ) {

        int subFolderId = ( (Integer) iterator0.next()).
                          intValue();

        if (! (AppSettings.isAdmin() ||
               AppSettings.selectedTests.contains(subFolderId))) {
          continue;
        }

        FilterableTreeNode treeNode = new FilterableTreeNode(new
            SutNodeData((short) 3,
                        subFolderId,
                        ( (CNameAndIdArrayDescriptor) subFolderIds.get(
            new Integer(subFolderId))).
                        name));

        currentNode.add(treeNode);

        addNode((short) 2, treeNode);
        folderDescriptor = (CNameAndIdArrayDescriptor) subFolderIds.get(
            subFolderId);
        if (folderDescriptor != null) {
          addSutFolders(subFolderIds, folderIds,
                        sutDescriptorsById, requirementIdsPerSutId,
                        reqStatuses,
                        subFolderId, folderDescriptor, treeNode);

        }
      }
    }

    // SUT ids come from folderIds. A SUT with no record in sutDescriptorsById is traced and
    // skipped.
    folderDescriptor = (CNameAndIdArrayDescriptor) folderIds.get(
        rootFolderIdCopy);

    if (folderDescriptor != null) {
      CTraceUtils.trace((short) 4,
                        AppContext.traceLevel, true,
                        "[thread utils  ]  ",
                        "      folder: " + folderDescriptor);
      for (Iterator iterator = folderDescriptor.idArray.iterator(); iterator.hasNext(); ) {

        int sutId = ( (Integer) iterator.next()).
                    intValue();

        SutRecord sutRecord = (SutRecord)
                              sutDescriptorsById.get(
          sutId);

        if (sutRecord == null) {
          CTraceUtils.trace((short) 2,
                            AppContext.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing sut data " + sutId);

          continue;
        }

        CTraceUtils.trace((short) 4,
                          AppContext.traceLevel,
                          true, "[thread utils  ]  ",
                          "         sut       : " + sutRecord);

        CIdArrayDescriptor requirementsPerSut = (
            CIdArrayDescriptor)
            requirementIdsPerSutId.get(sutId);

        CTraceUtils.trace((short) 4,
                          AppContext.traceLevel,
                          true, "[thread utils  ]  ",
                          "         requirements: " +
                          requirementsPerSut);

        // Missing result counts default to all zeros, so setResults below always receives a
        // descriptor.
        CResultsDescriptor results = null;
        if (reqStatuses != null) {
          results = (CResultsDescriptor)
                    reqStatuses.get(sutId);
        }
        if (results == null) {
          results = new CResultsDescriptor(0, 0, 0, 0, 0);
        }

        CTraceUtils.trace((short) 4,
                          AppContext.traceLevel,
                          true, "[thread utils  ]  ",
                          "         results: " + results);

        // A SUT with no linked requirements gets an empty list, so the size and loops below never
        // meet null.
        SutNodeData rootDescriptor = new SutNodeData(
            (short) 11, sutId,
            sutRecord.name,
            sutRecord.version,
            sutRecord.coverage,
            requirementsPerSut == null
            ? new ArrayList() :
            requirementsPerSut.idArray, sutRecord.frozen
        );

        // A leaf counts as exactly one SUT. This lets parent nodes add up counts and sums from
        // their children.
        rootDescriptor.setNbSuts(1);
        rootDescriptor.setNbLinkedItems(rootDescriptor.getRequirementIds().
                                        size());

        // coverage, weighted by the priority and status of the linked requirements
        double coverage = 100.0;
        // Without requirement-status weighting, coverage is the SUT's raw value with weight 1, so
        // a parent's average counts each SUT once.
        if (! (AppSettings.applicationConfigBackup.
               isCoverageRequirementStatusEnabled())) {
          rootDescriptor.setCount(1L);
          rootDescriptor.setWeight((double) sutRecord.coverage);
          rootDescriptor.setScore(sutRecord.coverage);

        }
        else {
          double coverageSum = 0.0;
          long totalWeight = 0L;
          Hashtable index = AppSettings.getRequirementNodeIndex();
          // Requirements are resolved through the shared script index under unique id kind 4. Ids
          // not present in the index are left out of both the weight and the sum.
          for (Iterator iterator50 = rootDescriptor.getRequirementIds().iterator(); iterator50.hasNext(); ) {
            int requirementIdCopy = ( (Integer) iterator50.next()).intValue();
            if (index != null) {
              FilterableTreeNode leaf2 = (FilterableTreeNode) index.get(NodeInfo2.uniqueIdFor((short) 4, requirementIdCopy));
              if (leaf2 != null) {
                RequirementNode requirement = (RequirementNode) leaf2.getUserObject();
                totalWeight += (long) ReportStatusPriority.getPriorityCoverageWeight(requirement.getPriority());
                // Each requirement adds coverage × priority weight × status percent / 100. For
                // coverage 80, weight 3 and status 50, that adds 120 to the sum and 3 to the
                // weight, which averages to 40.
                coverageSum += (double) sutRecord.coverage * ReportStatusPriority.getPriorityCoverageWeight(requirement.getPriority()) * ReportStatusPriority.getStatusCoveragePercent(requirement.getStatus()) / 100.0;
              }
            }
          }
          rootDescriptor.setCount(totalWeight);
          rootDescriptor.setWeight(coverageSum);

          // With zero total weight, the percent setter is not called. The stored coverage percent
          // stays as it was, while the local coverage remains 100 for the score step.
          if (totalWeight > 0L) {
            coverage = coverageSum / totalWeight;
            rootDescriptor.setScore( (short) (int) Math.round(coverage));
          }

        }
        rootDescriptor.setScoreCount( (long) rootDescriptor.getScore());

        double score = 100.0;
        double sumOfLowScores = 0.0;
        long dateCount = 0L;
        Hashtable index2 = AppSettings.getRequirementNodeIndex();
        for (Iterator iterator5 = rootDescriptor.getRequirementIds().iterator(); iterator5.hasNext(); ) {
          int requirementIdCopy = ( (Integer) iterator5.next()).intValue();

          if (index2 != null) {
            FilterableTreeNode leaf2 = (FilterableTreeNode) index2.get(NodeInfo2.uniqueIdFor((short) 4, requirementIdCopy));
            if (leaf2 != null) {
              RequirementNode requirement = (RequirementNode) leaf2.getUserObject();
              // The score weight is the sum of the requirements' last-modified values. Each score
              // is scaled by coverage / 100, so coverage 40 and a score sum of 150 give a score
              // sum of 60.
              dateCount += requirement.getLastModified();
              sumOfLowScores += requirement.getScore();
            }
          }
        }

        rootDescriptor.setRatioCount(dateCount);

        rootDescriptor.setRatio(coverage * sumOfLowScores / 100.0);

        // When the weight is zero, the local score stays 100 for the specification step and no
        // score percent is set.
        if (dateCount > 0L) {
          score = coverage * sumOfLowScores / 100.0 / dateCount;

          rootDescriptor.setRank( (short) (int) Math.round(score));

        }

        rootDescriptor.setRankCount( (long) rootDescriptor.getRank());

        // Specification aggregates are computed only when the lifecycle option is on. The rating
        // below is set either way, from whatever percent the node holds.
        if (AppSettings.applicationConfigBackup.
            isSpecificationInLifecycleEnabled()) {
          double specificationSum = 0.0;
          long sizeSum = 0L;
          Hashtable index3 = AppSettings.getRequirementNodeIndex();

          for (Iterator iterator6 = rootDescriptor.getRequirementIds().
                                    iterator(); iterator6.hasNext(); ) {
            int requirementIdCopy = ( (Integer) iterator6.next()).
                                    intValue();

            if (index3 != null) {
              FilterableTreeNode leaf2 = (FilterableTreeNode) index3.get(NodeInfo2.uniqueIdFor((short) 4, requirementIdCopy));
              if (leaf2 != null) {
                RequirementNode requirement = (RequirementNode) leaf2.getUserObject();
                sizeSum += requirement.getSize();
                specificationSum += requirement.getWeight();
              }
            }
          }

          rootDescriptor.setAverageCount(sizeSum);

          // The specification sum is scaled by score / 100 and divided by the summed sizes. For
          // score 50, weight sum 40 and size 10, the percent is 2.
          rootDescriptor.setAverage(score * specificationSum / 100.0);

          if (sizeSum > 0L) {
            rootDescriptor.setGrade( (short) (int) Math.round(score *
                specificationSum / 100.0 / sizeSum));

          }
        }

        rootDescriptor.setGradeCount( (long) rootDescriptor.getGrade());

        rootDescriptor.setStatusCounts(results.nbSuccess, results.nbFailure,
                                  results.nbIndefinite, results.nbNotExecuted,
                                  results.nbNotExecutable);

        FilterableTreeNode treeNode = new FilterableTreeNode(rootDescriptor);

        currentNode.add(treeNode);

        addNode((short) 2, treeNode);
      }
    }
  }

  /**
   * Adds agent root folders and their contents. Ids 0, 1 and 8 are skipped, as are ids without a
   * folder entry or outside selectedTests for non-admins.
   */
  private void addAgentRoots(HashMap links, HashMap folderIds, HashMap folders, HashMap links2, FilterableTreeNode currentNode) {

    for (Iterator iterator00 = links.keySet().iterator(); iterator00.hasNext(); ) {
      int rootFolderId = ((Integer) iterator00.next()).intValue();

      if (rootFolderId > 1 && rootFolderId != 8) {
        if (AppSettings.isAdmin() ||
            AppSettings.selectedTests.contains(rootFolderId)) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor)
              folderIds.get(rootFolderId);

          if (rootFolder != null) {
            CTraceUtils.trace((short) 4,
                              AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            AgentNodeData rootDescriptor = new AgentNodeData((short) 3,
                rootFolderId, rootFolder.name);

            FilterableTreeNode leaf = new FilterableTreeNode(rootDescriptor);
            currentNode.add(leaf);

            addNode((short) 3, leaf);

            // The maps are passed in a different order from the parameter names of
            // addAgentFolders. folderIds becomes links, folders becomes links2, and links2 becomes
            // agentsPerTestCopy.
            addAgentFolders(folderIds, folders, links2, rootFolderId, rootFolder, leaf);
          }
        }
      }
    }
  }

  /**
   * Recursively adds agent subfolders, then the agents filed in rootFolderIdCopy. Agent ids with
   * no AgentInfo entry are traced and skipped.
   */
  private void addAgentFolders(HashMap links, HashMap links2, HashMap agentsPerTestCopy, int rootFolderIdCopy, CNameAndIdArrayDescriptor rootFolderDescriptor, FilterableTreeNode currentNode) {

    if (rootFolderDescriptor.idArray != null) {
      for (Iterator iterator0 = rootFolderDescriptor.idArray.iterator(); iterator0.hasNext(); ) {

        int folderId = ((Integer) iterator0.next()).intValue();

        if (!AppSettings.isAdmin() &&
            !AppSettings.selectedTests.contains(folderId)) {
          continue;
        }

        AgentNodeData rootDescriptor = new AgentNodeData((short) 3,
            folderId,
            ((CNameAndIdArrayDescriptor) links.get(new Integer(folderId))).name);

        FilterableTreeNode leaf = new FilterableTreeNode(rootDescriptor);

        currentNode.add(leaf);

        addNode((short) 3, leaf);

        CNameAndIdArrayDescriptor folderDescriptor = (CNameAndIdArrayDescriptor) links.get(folderId);

        if (folderDescriptor != null) {
          addAgentFolders(links, links2, agentsPerTestCopy, folderId, folderDescriptor, leaf);

        }
      }
    }

    CNameAndIdArrayDescriptor folderDescriptor = (CNameAndIdArrayDescriptor) links2.get(rootFolderIdCopy);

    if (folderDescriptor != null) {
      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folderDescriptor);

      for (Iterator iterator1 = folderDescriptor.idArray.iterator(); iterator1.hasNext(); ) {

        int agentId = ( (Integer) iterator1.next()).
                    intValue();

        AgentInfo agentRecord =
            (AgentInfo) agentsPerTestCopy.get(agentId);

        if (agentRecord == null) {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing agent data " + agentId);

          continue;
        }

        CTraceUtils.trace((short) 4,
                          AppSettings.traceLevel, true, "[thread utils  ]  ", "         agent: " + agentRecord);

        AgentNodeData rootDescriptor = new AgentNodeData((short) 24, agentId, agentRecord.name, agentRecord.os, agentRecord.status);

        FilterableTreeNode leaf = new FilterableTreeNode(rootDescriptor);

        currentNode.add(leaf);

        addNode((short) 3, leaf);

      }
    }
  }

  /**
   * Adds SQL report root folders. Ids 0, 1 and 12 are skipped, as are ids without a folder entry
   * or outside selectedTests for non-admins.
   */
  private void addSqlReportRoots(HashMap links, HashMap folderIds, HashMap folders, HashMap links2
      , FilterableTreeNode currentNode) {

    for (Iterator iterator0 = links.keySet().iterator(); iterator0.hasNext(); ) {

      int rootFolderId = ( (Integer) iterator0.next()).
                         intValue();

      if (rootFolderId > 1 && rootFolderId != 12) {
        if (AppSettings.isAdmin() ||
            AppSettings.selectedTests.contains(rootFolderId)
            ) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor)
              folderIds.get(rootFolderId);

          if (rootFolder != null) {
            CTraceUtils.trace((short) 4,
                              AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            ReportNode rootDescriptor = new ReportNode((short) 3, rootFolderId, rootFolder.name);

            FilterableTreeNode leaf = new FilterableTreeNode(rootDescriptor);
            currentNode.add(leaf);

            addNode((short) 11, leaf);

            addSqlReportFolders(folderIds, folders, links2, rootFolderId, rootFolder, leaf);

          }
        }
      }
    }
  }

  /**
   * Recursively adds SQL report subfolders, then the reports filed in rootFolderIdCopy. Report ids
   * with no name record are traced and skipped.
   */
  private void addSqlReportFolders(HashMap links, HashMap links2, HashMap sqlReportsPerTestCopy, int rootFolderIdCopy, CNameAndIdArrayDescriptor rootFolderDescriptor
      , FilterableTreeNode currentNode) {

    if (rootFolderDescriptor.idArray != null) {
      for (Iterator iterator0 = rootFolderDescriptor.
           idArray.iterator(); iterator0.hasNext(); ) {

        int folderId = ( (Integer) iterator0.next()).
                       intValue();

        if (!AppSettings.isAdmin() &&
            !AppSettings.selectedTests.contains(folderId)) {
          continue;
        }

        // Every listed child folder must have an entry in links, or this cast lookup throws.
        ReportNode rootDescriptor = new ReportNode((short) 3, folderId,
            ( (CNameAndIdArrayDescriptor) links.get(
            new Integer(folderId))).name);

        FilterableTreeNode leaf = new FilterableTreeNode(rootDescriptor);

        currentNode.add(leaf);

        addNode((short) 11, leaf);

        CNameAndIdArrayDescriptor folderDescriptor = (
            CNameAndIdArrayDescriptor) links.get(folderId);

        if (folderDescriptor != null) {
          addSqlReportFolders(links, links2, sqlReportsPerTestCopy,
                              folderId, folderDescriptor, leaf);

        }
      }
    }

    CNameAndIdArrayDescriptor folderDescriptor = (CNameAndIdArrayDescriptor)
        links2.get(
        rootFolderIdCopy);

    if (folderDescriptor != null) {
      CTraceUtils.trace((short) 4,
                        AppContext.traceLevel,
                        true, "[thread utils  ]  ",
                        "      folder: " + folderDescriptor);

      for (Iterator iterator1 = folderDescriptor.
           idArray.iterator(); iterator1.hasNext(); ) {

        int sqlReportId = ( (Integer) iterator1.next()).
                          intValue();

        CNameDescriptor sqlReportRecord = (CNameDescriptor)
                                          sqlReportsPerTestCopy.get(
            sqlReportId);

        if (sqlReportRecord == null) {
          CTraceUtils.trace((short) 2,
                            AppContext.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing sql report data " + sqlReportId);

          continue;
        }

        CTraceUtils.trace((short) 4,
                          AppContext.traceLevel,
                          true, "[thread utils  ]  ",
                          "         sql report: " + sqlReportRecord);

        ReportNode rootDescriptor = new ReportNode((short) 34,
            sqlReportId, sqlReportRecord.name);

        FilterableTreeNode leaf = new FilterableTreeNode(rootDescriptor);

        currentNode.add(leaf);

        addNode((short) 11, leaf);

      }
    }
  }

	// XML import: folder and task subtree
	private void addFolderTree(HashMap folders2, HashMap folders, HashMap tasks,
			int id, CNameAndIdArrayDescriptor folder,
			FilterableTreeNode parent) {

		// add children folders (recursively)
		if (folder.idArray != null) {
			// Each child folder id must have an entry in folders2: the name is read before the
			// null check below, so a missing entry throws NullPointerException here and never
			// reaches the guard.
			for (Object element : folder.idArray) {
				int folderId = ((Integer) element).intValue();

				// build the tree node
				FilterableTreeNode currentNode = new FilterableTreeNode(
						new SpecNode(
								(short) 29,
								folderId,
								((CNameAndIdArrayDescriptor) folders2
										.get(folderId)).name));
				// The node is attached and registered before recursing, so a parent always
				// precedes its descendants in the registration order.
				parent.add(currentNode);
				addNode((short) 6,
						currentNode);
				CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folders2
						.get(folderId);
				// This check only decides whether to recurse; the node itself was already created
				// from the same lookup.
				if (childFolder != null) {
					addFolderTree(folders2, folders, tasks, folderId,
							childFolder, currentNode);
				}
			}
		}

		// add children tasks
		CNameAndIdArrayDescriptor subfolder = (CNameAndIdArrayDescriptor) folders
				.get(id);
		// A folder without an entry in folders simply contributes no task nodes.
		if (subfolder != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "            folder: "
							+ subfolder);
			// Tasks are leaves: they get no children and are added after all subfolders, so
			// subfolders come first under each parent.
			for (Object element : subfolder.idArray) {
				int taskId = ((Integer) element).intValue();
				TaskRecord task = (TaskRecord) tasks.get(taskId);
				// A task id with no record is traced and skipped instead of failing the whole
				// tree.
				if (task == null) {
					CTraceUtils
							.trace((short) 2, AppContext.traceLevel, true,
									"[thread utils  ]  ", "missing task data "
											+ taskId);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel,
							true, "[thread utils  ]  ", "               task: "
									+ task);
					// add node
					FilterableTreeNode currentNode = new FilterableTreeNode(
							new SpecNode((short) 27,
									taskId, (short) -1, task.name, task.estimated,
									task.inSprint));
					parent.add(currentNode);
					addNode((short) 6,
							currentNode);
				}
			}
		}
	}

	// projects, test folders, tests and testcases tree
	private void addProjectTree(HashMap projects, HashMap projectFolderList,
			HashMap folders, HashMap folderFolderList, HashMap tests,
			HashMap tcs, HashMap tcFlags, HashMap tcPreds,
			HashMap testFolderList, HashMap testcases, HashMap[] defects, FilterableTreeNode root) {

		// add root folders
		Iterator ite = projects.keySet().iterator();
		// Projects come out in HashMap key order, which is unspecified, so the order of project
		// nodes under root is not stable.
		while (ite.hasNext()) {
			int id = ((Integer) ite.next()).intValue(); // project id
			// Non-admins see only the project ids listed in allowedProjectIds.
			if (AppContext.isAdmin() || AppContext.allowedProjectIds.contains(id)) {
				// Ids of 1 and below are skipped, so they never get a node even for admins.
				if (id <= 1) {
					continue;
				}

				// build the tree node
				FilterableTreeNode currentNode = new FilterableTreeNode(
						new TestNode((short) 2, id,
								((CNameDescriptor) projects.get(new Integer(id))).name));
				root.add(currentNode);
				addNode((short) 7, currentNode);

				// get folders for current project
				CIdArrayDescriptor rootFolderIds = (CIdArrayDescriptor) projectFolderList
						.get(id);
				// A project with no folder list still gets its node, just with no children.
				if (rootFolderIds != null) {
					// add a subtree for each root folder of the current root
					// node
					Iterator ite2 = rootFolderIds.idArray.iterator();
					while (ite2.hasNext()) {
						int rootId = ((Integer) ite2.next()).intValue();
						// The same reserved-id rule applies to root folder ids.
						if (rootId <= 1) {
							continue;
						}

						// A folder that is not allowed is skipped together with its whole subtree,
						// even if some of its descendants are allowed.
						if (AppContext.isAdmin()
								|| AppSettings.selectedTests.contains(rootId)) {
							CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folders
									.get(rootId);
							// A root folder id with no descriptor is skipped silently; unlike a
							// missing test, it is not traced.
							if (rootFolder != null) {
								CTraceUtils.trace((short) 4,
										AppContext.traceLevel, true,
										"[thread utils  ]  ",
										"   rootFolder: " + rootFolder);
								FilterableTreeNode currentNode1 = new FilterableTreeNode(
										new TestNode(
												(short) 3,
												rootId, rootFolder.name));
								currentNode.add(currentNode1);
								addNode((short) 7,
										currentNode1);
								addTestTree(folders, folderFolderList, tests,
										tcs, tcFlags, tcPreds,
										testFolderList, testcases, defects, rootId, rootFolder,
										currentNode1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Depth-first: subfolders of the deeper levels are appended to folderIds before the ids that
	 * folderFolderList lists for folderId itself. A missing projectFolderList entry for folderId
	 * throws NullPointerException at the idArray read.
	 */
	private void collectFolderIds(HashMap projectFolderList,
			HashMap folderFolderList, int folderId, Vector folderIds) {

		CNameAndIdArrayDescriptor subFolders = (CNameAndIdArrayDescriptor) projectFolderList
				.get(folderId);
		if (subFolders.idArray != null) {
			for (Object element : subFolders.idArray) {
				int currentFolderId = ((Integer) element).intValue();
				if (AppContext.isAdmin()
						|| AppSettings.selectedTests.contains(currentFolderId)) {
					// A folder that lists itself would otherwise recurse without end; only this
					// direct self-reference is guarded, so a longer cycle still overflows the
					// stack.
					if (currentFolderId != folderId) { // happens this is the
														// top folder...
						collectFolderIds(projectFolderList, folderFolderList,
								currentFolderId, folderIds);
					}
				}
			}
		}

		CNameAndIdArrayDescriptor subfolder = (CNameAndIdArrayDescriptor) folderFolderList
				.get(folderId);
		if (subfolder != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder);
			Iterator it = subfolder.idArray.iterator();
			while (it.hasNext()) {
				int childId = ((Integer) it.next()).intValue();
				// Duplicates are not filtered; an id reachable twice is added twice.
				folderIds.add(new Integer(childId));
			}
		}
	}

	/**
	 * Unlike collectFolderIds, this method applies no allowedFolderIds filter.
	 */
	private void collectCampaignTestIds(HashMap projectFolderList,
			HashMap folderFolderList, HashMap testFolderList, int folderId,
			Vector testIds) {

		CNameAndIdArrayDescriptor subFolders = (CNameAndIdArrayDescriptor) projectFolderList
				.get(folderId);
		// Recursion runs before this folder's own ids are added, so results for descendants come
		// first.
		if (subFolders.idArray != null) {

			Iterator ite2 = subFolders.idArray.iterator();
			while (ite2.hasNext()) {
				int currentFolderId = ((Integer) ite2.next()).intValue();
				if (currentFolderId != folderId) { // happens this is the top
													// folder...
					collectCampaignTestIds(projectFolderList, folderFolderList,
							testFolderList, currentFolderId, testIds);
				}
			}
		}

		CNameAndIdArrayDescriptor subfolder = (CNameAndIdArrayDescriptor) folderFolderList
				.get(folderId);
		if (subfolder != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "      campaign: " + subfolder);
			Iterator ite3 = subfolder.idArray.iterator();
			while (ite3.hasNext()) {
				int testId = ((Integer) ite3.next()).intValue();
				CNameAndIdArrayDescriptor test = (CNameAndIdArrayDescriptor) testFolderList
						.get(testId);
				if (test != null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel,
							true, "[thread utils  ]  ",
							"      test or testcase or session: " + test);
					Iterator ite4 = test.idArray.iterator();
					while (ite4.hasNext()) {
						// Ids are appended as the raw elements, with no unboxing or copying.
						testIds.add(ite4.next());
					}
				}
			}
		}
	}

	/**
	 * This walks folder, then schedule, then session. Each level that is missing an entry is
	 * skipped, except that projectFolderList must have an entry for every folder visited.
	 */
	private void collectScheduleSessionIds(HashMap projectFolderList,
			HashMap folderFolderList, HashMap campaignFolderList,
			HashMap campaignScheduleList, int folderId, Vector sessionIds) {

		CNameAndIdArrayDescriptor subFolders = (CNameAndIdArrayDescriptor) projectFolderList
				.get(folderId);
		if (subFolders.idArray != null) {
			Iterator ite2 = subFolders.idArray.iterator();
			while (ite2.hasNext()) {
				int currentFolderId = ((Integer) ite2.next()).intValue();
				if (currentFolderId != folderId) { // happens this is the top
													// folder...
					collectScheduleSessionIds(projectFolderList,
							folderFolderList, campaignFolderList,
							campaignScheduleList, currentFolderId, sessionIds);
				}
			}
		}

		CNameAndIdArrayDescriptor subfolder = (CNameAndIdArrayDescriptor) folderFolderList
				.get(folderId);
		if (subfolder != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "      campaign: " + subfolder);
			Iterator ite3 = subfolder.idArray.iterator();
			while (ite3.hasNext()) {
				int scheduleId = ((Integer) ite3.next()).intValue();
				CNameAndIdArrayDescriptor schedule = (CNameAndIdArrayDescriptor) campaignFolderList
						.get(scheduleId);
				if (schedule != null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel,
							true, "[thread utils  ]  ", "      schedule: "
									+ schedule);
					Iterator ite4 = schedule.idArray.iterator();
					while (ite4.hasNext()) {
						int sessionId = ((Integer) ite4.next()).intValue();
						CNameAndIdArrayDescriptor session = (CNameAndIdArrayDescriptor) campaignScheduleList
								.get(sessionId);
						if (session != null) {
							CTraceUtils.trace((short) 4,
									AppSettings.traceLevel, true, "[thread utils  ]  ",
									"      session: " + session);
							Iterator ite5 = session.idArray.iterator();
							while (ite5.hasNext()) {
								sessionIds.add(ite5.next());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Missing folders in testFolderList are skipped; testIds keeps input order and may contain
	 * duplicates.
	 */
	private void collectTestIds(HashMap testFolderList, Vector folderTestIds,
			Vector testIds) {

		for (int i = 0; i < folderTestIds.size(); i++) {
			int folderId = ((Integer) folderTestIds.get(i)).intValue();
			CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) testFolderList
					.get(folderId);
			if (folder != null) {
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
						"[thread utils  ]  ", "      test: " + folder);
				Iterator ite = folder.idArray.iterator();
				while (ite.hasNext()) {
					testIds.add(new Integer(((Integer) ite.next()).intValue()));
				}
			}
		}
	}

	/**
	 * Same shape as addFolderTree, but test nodes also carry merged attributes, defect ids, filter
	 * indexes and two counters.
	 */
	private void addTestTree(HashMap folders2, HashMap folders, HashMap tests,
			HashMap tcs, HashMap tcFlags, HashMap tcPreds,
			HashMap testFolderList, HashMap testcases, HashMap[] defects, int id,
			CNameAndIdArrayDescriptor folder, FilterableTreeNode parent) {

		// add children folders (recursively)
		if (folder.idArray != null) {

			Iterator ite2 = folder.idArray.iterator();
			while (ite2.hasNext()) {
				int folderId = ((Integer) ite2.next()).intValue();
				// An unauthorized folder hides its whole subtree.
				if (AppSettings.isAdmin() || AppSettings.selectedTests.contains(folderId)) {

					// build the tree node
					FilterableTreeNode currentNode = new FilterableTreeNode(
							new TestNode((short) 3,
									folderId,
									((CNameAndIdArrayDescriptor) folders2
											.get(new Integer(folderId))).name));
					parent.add(currentNode);
					addNode((short) 7, currentNode);
					CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folders2
							.get(new Integer(folderId));
					if (childFolder != null) {
						addTestTree(folders2, folders, tests, tcs, tcFlags,
								tcPreds, testFolderList, testcases, defects,
								folderId, childFolder, currentNode);
					}
				}
			}
		}

		// add children tests
		CNameAndIdArrayDescriptor subfolder = (CNameAndIdArrayDescriptor) folders
				.get(new Integer(id));
		if (subfolder != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder);

			// add children tests (and sub-testcases)
			Iterator it = subfolder.idArray.iterator();
			while (it.hasNext()) {
				int testId = ((Integer) it.next()).intValue();
				TestDetails test = (TestDetails) tests.get(new Integer(testId));
				if (test == null) {
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "missing test data "
									+ testId);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel,
							true, "[thread utils  ]  ", "         test: "
									+ test);

					// merge the attribute maps
					AttributesDescriptor m1 = (AttributesDescriptor) tcs
							.get(new Integer(testId));
					AttributesDescriptor m2 = (AttributesDescriptor) tcFlags
							.get(new Integer(testId));
					AttributesDescriptor m3 = (AttributesDescriptor) tcPreds
							.get(new Integer(testId));
					// Later maps win on a duplicate key: tcPreds overrides tcFlags, which
					// overrides tcs.
					HashMap mergedMaps = new HashMap();
					if (m1 != null)
						mergedMaps.putAll(m1.attributes);
					if (m2 != null)
						mergedMaps.putAll(m2.attributes);
					if (m3 != null)
						mergedMaps.putAll(m3.attributes);

					// retrieve associated bugs
					ArrayList extraInfo = new ArrayList(); // bug id list
					// defects must have at least nbConnectors entries, otherwise this throws
					// ArrayIndexOutOfBoundsException. Ids from all connectors are concatenated
					// without deduplication.
					for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++) {
						CIdArrayDescriptor bugIds = (CIdArrayDescriptor) defects[i]
								.get(new Integer(testId));
						if (bugIds != null) {
							extraInfo.addAll(bugIds.idArray);
						}
					}

					TestNode node = new TestNode((short) 6,
							testId, test.name, (short) -1, mergedMaps,
							test.testCaseCount, test.priority, extraInfo, test.freeze, test.status,
							test.executability, test.testType);
					// The defect count is taken from the node itself, after construction.
					node.setNbDefects(node.getDefectIds().size());

					// preprocess extra indexes for filtering
					if (AppContext.applicationConfigBackup.statisticsTestsOnRootNodeEnabled
							|| AppSettings.applicationConfigBackup.statisticsTestsOnCategoryNodesEnabled
							|| AppContext.applicationConfigBackup.statisticsTestsOnFolderNodesEnabled) {
						// One-hot vector: for example, if status matches statusNames[2] out of 4,
						// the result is {0,0,1,0}. A status not found leaves the vector all zero.
						int[] statusFilterIndexes = new int[IndexTables.statusNames.length];
						int statusIndex = Arrays
								.asList(IndexTables.statusNames).indexOf(
										test.status);
						if (statusIndex >= 0) {
							statusFilterIndexes[statusIndex] = 1;
						}
						node.setFieldIndexes(statusFilterIndexes);
						int[] priorityFilterIndexes = new int[IndexTables.priorityNames.length];
						int priorityIndex = Arrays
								.asList(IndexTables.priorityNames).indexOf(
										test.priority);
						if (priorityIndex >= 0) {
							priorityFilterIndexes[priorityIndex] = 1;
						}
						node.setGroupIndexes(priorityFilterIndexes);
						// The type vector follows testTypeIds order. A test type not in that
						// list gives all zeros, and its length changes with the list size.
						int[] projectFilterIndexes = new int[AppContext.testTypeIds
								.size()];
						int projectIndex = AppContext.testTypeIds
								.indexOf(new Integer(test.testType));
						if (projectIndex >= 0) {
							projectFilterIndexes[projectIndex] = 1;
						}
						node.setDefectIndexes(projectFilterIndexes);
						// Picks the first bound strictly greater than the weight. For example,
						// with bounds {10,50,100}, a weight of 30 gives index 1 and a weight of
						// 100 gives none, so all zeros.
						int[] weightFilterIndexes = new int[IndexTables.weightBounds.length];
						int weightIndex = -1;
						for (int j = 0; j < IndexTables.weightBounds.length; j++) {
							if (test.testCaseCount < IndexTables.weightBounds[j].shortValue()) {
								weightIndex = j;
								break;
							}
						}
						if (weightIndex >= 0) {
							weightFilterIndexes[weightIndex] = 1;
						}
						node.setExtraIndexes(weightFilterIndexes);
					}

					// Only positive counts are stored. authCompletedCounts and agentsById must be
					// non-null at this point, or this throws NullPointerException.
					if (authCompletedCounts.get(new Integer(testId)) != null
							&& ((Integer) authCompletedCounts.get(new Integer(
									testId))).intValue() > 0) {
						node.setMinOrder(((Integer) authCompletedCounts
								.get(new Integer(testId))).intValue());
					}
					if (agentsById.get(new Integer(testId)) != null
							&& ((Integer) agentsById.get(new Integer(testId)))
									.intValue() > 0) {
						node.setMaxOrder(((Integer) agentsById
								.get(new Integer(testId))).intValue());
					}
					FilterableTreeNode currentNode = new FilterableTreeNode(
							node);
					parent.add(currentNode);
					addNode((short) 7, currentNode);

					// add testcases
					if (testFolderList != null) {
						CNameAndIdArrayDescriptor subfolder2 = (CNameAndIdArrayDescriptor) testFolderList
								.get(new Integer(testId));
						if (subfolder2 != null) {
							CTraceUtils.trace((short) 4,
									AppSettings.traceLevel, true, "[thread utils  ]  ",
									"         test: " + subfolder);
							Iterator ite3 = subfolder2.idArray.iterator();
							while (ite3.hasNext()) {
								int testcaseId = ((Integer) ite3.next())
										.intValue();
								ReusableTestcaseData testcase = (ReusableTestcaseData) testcases
										.get(new Integer(testcaseId));
								if (testcase == null) {
									CTraceUtils.trace((short) 2,
											AppSettings.traceLevel, true, "[thread utils  ]  ",
											"missing testcase data " + testcaseId);
								} else {
									// Testcases are added as children of their test node, not of
									// the folder.
									FilterableTreeNode currentTestcaseNode = new FilterableTreeNode(
											new TestNode(
													(short) 7,
													testcaseId, testcase.name,
													testcase.index, testcase.devCompleted, 0,
													testcase.freezeStatus));
									currentNode.add(currentTestcaseNode);
									addNode((short) 7,
											currentTestcaseNode);
								}
							}
						}
					}
				}
			}
		}
	}

	// campaigns & exploratory sessions tree
	private void addRootFolderTree(HashMap projects,
			HashMap projectFolderList, HashMap folders,
			HashMap campaigns, HashMap folderExplorationList, HashMap explorations,
			HashMap campaignSessionList, HashMap campaignScheduleList,
			HashMap schedules, HashMap schedulesSessionList, HashMap sessions,
			FilterableTreeNode root) {

		// add child (1st level) folders for each project
		Iterator ite = projects.keySet().iterator();
		while (ite.hasNext()) {
			int rootFolderId = ((Integer) ite.next()).intValue();
			// Ids 1 and below and id 6 are excluded. The id is checked against allowedFolderIds,
			// not allowedProjectIds.
			if (rootFolderId > 1 && rootFolderId != 6 // exclude reserved ids
					&& (AppSettings.isAdmin() || AppSettings.selectedTests
							.contains(rootFolderId))) {

				CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) projectFolderList
						.get(rootFolderId); // root Folder
				// A project key with no descriptor in projectFolderList produces no node and no
				// trace.
				if (rootFolder != null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "   rootFolder: "
									+ rootFolder);

					FilterableTreeNode currentNode = new FilterableTreeNode(
							new CampaignNode(
									(short) 3,
									rootFolderId, rootFolder.name));
					root.add(currentNode);
					addNode((short) 8,
							currentNode);
					addCampaignTree(projectFolderList, folders,
							campaigns, folderExplorationList, explorations,
							campaignSessionList, campaignScheduleList,
							schedules, schedulesSessionList, sessions,
							rootFolderId, rootFolder, currentNode);
				}
			}
		}
	}

	/**
	 * Same traversal as collectFolderIds, but without the access filter.
	 */
	private void collectDescendantIds(HashMap projectFolderList,
			HashMap folderFolderList, int folderId, Vector folders2) {

		// add children and sub-children (recursively)
		CNameAndIdArrayDescriptor subFolders = (CNameAndIdArrayDescriptor) projectFolderList
				.get(folderId);
		if (subFolders.idArray != null) {
			Iterator ite2 = subFolders.idArray.iterator();
			while (ite2.hasNext()) {
				int currentFolderId = ((Integer) ite2.next()).intValue();
				if (currentFolderId != folderId) { // happens this is the top
													// folder...
					collectDescendantIds(projectFolderList, folderFolderList,
							currentFolderId, folders2);
				}
			}
		}

		CNameAndIdArrayDescriptor subfolder = (CNameAndIdArrayDescriptor) folderFolderList
				.get(folderId);
		if (subfolder != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder);
			Iterator it = subfolder.idArray.iterator();
			while (it.hasNext()) {
				int childId = ((Integer) it.next()).intValue();
				folders2.add(new Integer(childId));
			}
		}
	}

	/**
	 * Under each folder the order is: subfolders, then campaigns with their sessions and
	 * schedules, then exploratory sessions.
	 */
	private void addCampaignTree(HashMap folders2, HashMap folders,
			HashMap campaigns, HashMap folderExplorationList,
			HashMap explorations, HashMap campaignSessionList,
			HashMap campaignScheduleList, HashMap schedules,
			HashMap schedulesSessionList, HashMap sessions, int id,
			CNameAndIdArrayDescriptor folder, FilterableTreeNode parent) {

		// add children folders (recursively)
		if (folder.idArray != null) {

			Iterator ite2 = folder.idArray.iterator();
			while (ite2.hasNext()) {
				int folderId = ((Integer) ite2.next()).intValue();
				if (AppSettings.isAdmin() || AppSettings.selectedTests.contains(folderId)) {

					// build the tree node
					FilterableTreeNode currentNode = new FilterableTreeNode(
							new CampaignNode(
									(short) 3,
									folderId,
									((CNameAndIdArrayDescriptor) folders2
											.get(new Integer(folderId))).name));
					parent.add(currentNode);
					addNode((short) 8,
							currentNode);
					CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folders2
							.get(new Integer(folderId));

					if (childFolder != null) {
						addCampaignTree(folders2, folders, campaigns,
								folderExplorationList, explorations,
								campaignSessionList, campaignScheduleList,
								schedules, schedulesSessionList, sessions,
								folderId, childFolder, currentNode);
					}
				}
			}
		}

		// add children campaigns, schedules and sessions
		CNameAndIdArrayDescriptor subfolder = (CNameAndIdArrayDescriptor) folders
				.get(new Integer(id));
		if (subfolder != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder);

			// add campaigns
			Iterator ite1 = subfolder.idArray.iterator();
			while (ite1.hasNext()) {
				int campaignId = ((Integer) ite1.next()).intValue();
				CampaignRecord campaign = (CampaignRecord) campaigns
						.get(new Integer(campaignId));
				if (campaign == null) {
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "missing campaign data "
									+ campaignId);
				} else {
					// add node
					FilterableTreeNode currentCampaignNode = new FilterableTreeNode(
							new CampaignNode(
									(short) 8,
									campaignId, campaign.name, campaign.description));
					parent.add(currentCampaignNode);
					addNode((short) 8,
							currentCampaignNode);

					// add sessions children of this campaign
					CNameAndIdArrayDescriptor campaignSessions = (CNameAndIdArrayDescriptor) campaignSessionList
							.get(new Integer(campaignId));
					if (campaignSessions != null) {
						Iterator ite1b = campaignSessions.idArray.iterator();
						while (ite1b.hasNext()) {
							int sessionId = ((Integer) ite1b.next()).intValue();
							// Sessions are not null-checked: an id missing from sessions throws
							// NullPointerException at session.name, unlike campaigns and
							// explorations, which are skipped with a trace.
							CampaignSessionRow session = (CampaignSessionRow) sessions
									.get(new Integer(sessionId));
							CTraceUtils.trace((short) 4,
									AppSettings.traceLevel, true, "[thread utils  ]  ",
									"            session: " + session);
							// Progress counts and times are copied onto the node after
							// construction.
							CampaignNode node = new CampaignNode(
									(short) 9,
									sessionId, session.name, session.startDate, session.stopDate,
									session.runStatus, session.freezeStatus, session.status);
							node.setProgressData(session.nbSuccess, session.nbFailure,
									session.nbIndefinite, session.nbNotExecuted, session.nbNotApplicable);
							node.setProgressTimeData(session.successTime, session.failureTime,
									session.indefiniteTime, session.notExecutedTime, session.notExecutableTime);
							FilterableTreeNode currentSessionNode = new FilterableTreeNode(
									node);
							// Sessions listed directly for the campaign come before its schedules.
							currentCampaignNode.add(currentSessionNode);
							addNode((short) 8,
									currentSessionNode);
						}
					}

					// add schedules children of this campaign
					CNameAndIdArrayDescriptor campaignSchedules = (CNameAndIdArrayDescriptor) campaignScheduleList
							.get(new Integer(campaignId));
					if (campaignSchedules != null) {
						Iterator ite1c = campaignSchedules.idArray.iterator();
						while (ite1c.hasNext()) {
							int scheduleId = ((Integer) ite1c.next())
									.intValue();
							// The same applies to schedules: a missing record fails at
							// schedule.name.
							ScheduleDescriptor schedule = (ScheduleDescriptor) schedules
									.get(new Integer(scheduleId));
							CTraceUtils.trace((short) 4,
									AppSettings.traceLevel, true, "[thread utils  ]  ",
									"            schedule: " + schedule);
							// add node
							FilterableTreeNode currentScheduleNode = new FilterableTreeNode(
									new CampaignNode(
											(short) 25,
											scheduleId, schedule.name, schedule.description));
							currentCampaignNode.add(currentScheduleNode);
							addNode((short) 8,
									currentScheduleNode);

							// add sessions children of this schedule
							CNameAndIdArrayDescriptor scheduleSessions = (CNameAndIdArrayDescriptor) schedulesSessionList
									.get(new Integer(scheduleId));
							if (scheduleSessions != null) {
								Iterator ite1c2 = scheduleSessions.idArray
										.iterator();
								while (ite1c2.hasNext()) {
									int sessionId2 = ((Integer) ite1c2.next())
											.intValue();
									// Sessions are looked up in the same sessions map as campaign
									// sessions; a missing one throws NullPointerException.
									CampaignSessionRow session2 = (CampaignSessionRow) sessions
											.get(new Integer(sessionId2));
									CTraceUtils.trace((short) 4,
											AppSettings.traceLevel, true, "[thread utils  ]  ",
											"               progress: "
													+ session2);
									CampaignNode node2 = new CampaignNode(
											(short) 9,
											sessionId2, session2.name, session2.startDate,
											session2.stopDate, session2.runStatus, session2.freezeStatus,
											session2.status);
									node2.setProgressData(session2.nbSuccess,
											session2.nbFailure, session2.nbIndefinite,
											session2.nbNotExecuted, session2.nbNotApplicable);
									node2.setProgressTimeData(session2.successTime,
											session2.failureTime, session2.indefiniteTime,
											session2.notExecutedTime, session2.notExecutableTime);
									FilterableTreeNode currentInvisibleSessionNode = new FilterableTreeNode(
											node2);
									// These session nodes hang under the schedule node, not the
									// campaign node.
									currentScheduleNode
											.add(currentInvisibleSessionNode);
									addNode(
											(short) 8,
											currentInvisibleSessionNode);
								}
							}
						}
					}
				}
			}
		}

		// add exploratory sessions
		CNameAndIdArrayDescriptor subfolder2 = (CNameAndIdArrayDescriptor) folderExplorationList
				.get(new Integer(id));
		// Exploratory sessions are keyed by the folder id, not the campaign id.
		if (subfolder2 != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder2);
			Iterator ite1 = subfolder2.idArray.iterator();
			while (ite1.hasNext()) {
				int id2 = ((Integer) ite1.next()).intValue();
				ExplorationRecord session = (ExplorationRecord) explorations
						.get(new Integer(id2));
				// A missing exploration record is traced and skipped.
				if (session == null) {
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "missing exploratory session data "
									+ id2);
				} else {
					CTraceUtils
							.trace((short) 4, AppContext.traceLevel, true,
									"[thread utils  ]  ",
									"         exploratory session: " + session);
					// add node
					FilterableTreeNode currentExploratoryNode = new FilterableTreeNode(
							new CampaignNode(
									(short) 35,
									id2, session.name, session.startDate, session.stopDate,
									session.status, (short) -1));
					// They are attached to the folder itself, after all campaigns.
					parent.add(currentExploratoryNode);
					addNode((short) 8,
							currentExploratoryNode);
				}
			}
		}
	}


    /**
     * Adds one defect folder node under topNode for each qualifying root id, then fills each one
     * recursively. The roots are taken from the key set of descriptors, but their names are looked
     * up in rootFolders.
     */
    private void addIntegratedDefectRoots(HashMap descriptors,
                                          HashMap rootFolders,
                                          HashMap defectDetails,
                                          HashMap testIds,
                                          HashMap executions,
                                          FilterableTreeNode topNode) {

        Set<Integer> s = descriptors.keySet();
        for (int rootFolderId : s) {
            // Ids up to 1 and id 7 are never shown as defect roots.
            if ((rootFolderId <= 1)||(rootFolderId==7)) {
                continue;
            }

            // without admin rights, keep only the selected ids
            if (!AppSettings.isAdmin() && !AppSettings.selectedTests.contains(rootFolderId)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder =
                    (CNameAndIdArrayDescriptor) rootFolders.get(rootFolderId);

            if (rootFolder != null) {

                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "   rootFolder: " + rootFolder);

                DefectTreeNode userObject =
                        new DefectTreeNode((short) 3, rootFolderId, rootFolder.name);
                FilterableTreeNode defectNode =
                        new FilterableTreeNode(userObject);
                topNode.add(defectNode);
                addNode((short) 9, defectNode);
                addIntegratedDefectFolders(rootFolders,
                        defectDetails,
                        testIds,
                        executions,
                        rootFolderId,
                        rootFolder,
                        defectNode);
            }
        }
    }

    /**
     * Adds the child folder nodes first, recursing into each, and then the defect leaves of the
     * folder. In the recursive calls, descriptors is the same folder map that was passed as
     * rootFolders at the root.
     */
    private void addIntegratedDefectFolders(HashMap descriptors,
                                            HashMap folderDescriptors,
                                            HashMap defectDetails,
                                            HashMap testIds,
                                            int folderGuid,
                                            CNameAndIdArrayDescriptor folder,
                                            FilterableTreeNode folderNode) {

        if (folder.idArray != null) {

            CTraceUtils.trace((short) 4,
                    AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "      folder: " + folder);

            for (int childGuid : (ArrayList<Integer>) folder.idArray) {

                // without admin rights, keep only the selected ids
                if (!AppSettings.isAdmin() && !AppSettings.selectedTests.contains(childGuid)) {
                    continue;
                }

                // This casts and dereferences without a null check, so every child id listed by a
                // folder must have an entry in descriptors.
                DefectTreeNode rootNode =
                        new DefectTreeNode((short) 3,
                                childGuid,
                                ((CNameAndIdArrayDescriptor) descriptors.get(childGuid)).name);
                FilterableTreeNode childNode = new FilterableTreeNode(rootNode);
                folderNode.add(childNode);
                addNode((short) 9, childNode);

                // recurse a level deeper
                CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) descriptors.get(childGuid);
                if (childFolder != null) {
                    addIntegratedDefectFolders(descriptors, folderDescriptors,
                            defectDetails, testIds, childGuid, childFolder, childNode);
                }

            }
        }

        // The leaves come from folderDescriptors, which the root caller fills with defectDetails.
        // The entry keyed by this folder id lists the defects the folder holds.
        CNameAndIdArrayDescriptor rootFolder =
                (CNameAndIdArrayDescriptor) folderDescriptors.get(folderGuid);
        if (rootFolder != null) {

            CTraceUtils.trace((short) 4,
                    AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "      folder: " + rootFolder);

            for (int defectGuid : (ArrayList<Integer>) rootFolder.idArray) {
                DefectDetails iDefect = (DefectDetails) defectDetails.get(defectGuid);
                // A defect id with no details is logged at trace level 2 and skipped, so the
                // folder simply shows fewer entries.
                if (iDefect == null) {
                    CTraceUtils.trace((short) 2,
                            AppSettings.traceLevel, true, "[thread utils  ]  ",
                            "missing defect data " + defectGuid);
                    continue;
                }

                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "         integrated defect: " + iDefect);

                CIdArrayDescriptor testIdDescr =
                        (CIdArrayDescriptor) testIds.get(defectGuid);

                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "         tests: " + testIdDescr);

                DefectTreeNode rootNode =
                        new DefectTreeNode((short) 10, defectGuid,
                                iDefect.name,
                                iDefect.state,
                                iDefect.severity,
                                iDefect.priority,
                                0,
                                testIdDescr == null ? 0 : testIdDescr.idArray.size(),
                                testIdDescr == null ?
                                        new ArrayList() : testIdDescr.idArray,
                                null,
                                null,
                                null,
                                null,
                                iDefect.extraInfo);
                // The per-level counts are only attached when either defect statistics option is
                // on. Otherwise the node carries no counts.
                if (AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled
                        || AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled) {
                    // one-hot counts of the defect's state, severity and priority
                    int[] stateCounts = new int[NumericValues.LEVELS_LONG.length];
                    // Each array is one-hot: it holds 1 at the index of the defect's value and 0
                    // everywhere else. If the value is not in the level list, indexOf returns -1
                    // and the array stays all zero.
                    for (int i = 0; i < stateCounts.length; i++) {
                        stateCounts[i] = 0;
                        if (Arrays.asList(NumericValues.LEVELS_LONG).indexOf(iDefect.state) == i) {
                            stateCounts[i] = 1;
                            break;
                        }
                    }
                    rootNode.setStateCounts(stateCounts);
                    int[] severityCounts = new int[NumericValues.LEVELS_ALT.length];
                    for (int i = 0; i < severityCounts.length; i++) {
                        severityCounts[i] = 0;
                        if (Arrays.asList(NumericValues.LEVELS_ALT).indexOf(iDefect.severity) == i) {
                            severityCounts[i] = 1;
                            break;
                        }
                    }
                    rootNode.setSeverityCounts(severityCounts);
                    int[] priorityCounts = new int[NumericValues.LEVELS_SHORT.length];
                    for (int i = 0; i < priorityCounts.length; i++) {
                        priorityCounts[i] = 0;
                        if (Arrays.asList(NumericValues.LEVELS_SHORT).indexOf(iDefect.priority) == i) {
                            priorityCounts[i] = 1;
                            break;
                        }
                    }
                    rootNode.setPriorityCounts(priorityCounts);
                }

                FilterableTreeNode defectNode = new FilterableTreeNode(rootNode);
                folderNode.add(defectNode);
                addNode((short) 9, defectNode);
            }
        }
    }
    private void addGenericRequirementRoots(HashMap descriptors,
                                         HashMap rootFolders,
                                         HashMap requirementDetails,
                                         HashMap specificationOrTestIds,
                                         HashMap executions,
                                         FilterableTreeNode topNode) {

        Set<Integer> s = descriptors.keySet();
        for (int rootFolderId : s) {
            // Ids up to 1 and id 3 are never shown as requirement roots.
            if ((rootFolderId <= 1)||(rootFolderId==3)) {
                continue;
            }

            // without admin rights, keep only the selected ids
            if (!AppSettings.isAdmin() && !AppSettings.selectedTests.contains(rootFolderId)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder =
                    (CNameAndIdArrayDescriptor) rootFolders.get(rootFolderId);

            if (rootFolder != null) {

                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "   rootFolder: " + rootFolder);

                RequirementNode userObject =
                        new RequirementNode((short) 3, rootFolderId, rootFolder.name);
                FilterableTreeNode requirementNode =
                        new FilterableTreeNode(userObject);
                topNode.add(requirementNode);
                addNode((short) 4, requirementNode);
                addSpecificationFolders(rootFolders,
                        requirementDetails,
                        specificationOrTestIds,executions,
                        rootFolderId,
                        rootFolder,
                        requirementNode);
            }
        }
    }

    /**
     * Builds the folder subtree and then the requirement leaves, mirroring the defect version.
     * Each leaf has its coverage computed before it is added.
     */
    private void addSpecificationFolders(HashMap descriptors,
                                         HashMap folderDescriptors,
                                         HashMap requirementDetails,
                                         HashMap specificationOrTestIds,
                                         int folderGuid,
                                         CNameAndIdArrayDescriptor folder,
                                         FilterableTreeNode folderNode) {

        if (folder.idArray != null) {

            CTraceUtils.trace((short) 4,
                    AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "      folder: " + folder);

            for (int childGuid : (ArrayList<Integer>) folder.idArray) {

                // without admin rights, keep only the selected ids
                if (!AppSettings.isAdmin() && !AppSettings.selectedTests.contains(childGuid)) {
                    continue;
                }

                RequirementNode rootNode =
                        new RequirementNode((short) 3,
                                childGuid,
                                ((CNameAndIdArrayDescriptor) descriptors.get(childGuid)).name);
                FilterableTreeNode childNode = new FilterableTreeNode(rootNode);
                folderNode.add(childNode);
                addNode((short) 4, childNode);

                // recurse a level deeper
                CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) descriptors.get(childGuid);
                if (childFolder != null) {
                    addSpecificationFolders(descriptors, folderDescriptors, requirementDetails,
                            specificationOrTestIds, childGuid, childFolder, childNode);
                }

            }
        }

        CNameAndIdArrayDescriptor rootFolder =
                (CNameAndIdArrayDescriptor) folderDescriptors.get(folderGuid);
        if (rootFolder != null) {

            CTraceUtils.trace((short) 4,
                    AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "      folder: " + rootFolder);

            for (int reqId : (ArrayList<Integer>) rootFolder.idArray) {
                CIdDescriptor r = (CIdDescriptor) requirementDetails.get(reqId);
                if (r == null) {
                    CTraceUtils.trace((short) 2,
                            AppSettings.traceLevel, true, "[thread utils  ]  ",
                            "missing requirement data " + reqId);
                    continue;
                }

                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "         generic requirement: " + r);

                CIdArrayDescriptor specOrTestIds =
                        (CIdArrayDescriptor) specificationOrTestIds.get(reqId);
                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "         specifications or tests: " + specOrTestIds);

                int specOrTestCount = 0;
                ArrayList s = new ArrayList();
                if (specOrTestIds != null) {
                    s = specOrTestIds.idArray;
                    if (s.size() > 0) {
                        // Any linked item sets the value to 100, and none leaves it at 0. The
                        // number of links is not passed on, and s stays an empty list when there
                        // is no descriptor.
                        specOrTestCount = 100;
                    }
                }

                RequirementNode rootNode =
                        new RequirementNode((short) 4, reqId,
                                "{" + r.id + "}",
                                (short) -1,
                                (short) 20,
                                (short) specOrTestCount,
                                (short)0,
                                s);

                // Coverage is computed before the node goes into the tree, so that addNode sees
                // the final values.
                computeCoverage(rootNode);

                FilterableTreeNode requirementNode = new FilterableTreeNode(rootNode);
                folderNode.add(requirementNode);
                addNode((short) 4, requirementNode);
            }
        }
    }
    private void addGenericDefectRoots(HashMap descriptors,
                                       HashMap rootFolders,
                                       HashMap defectDetails,
                                       HashMap testIds,
                                       HashMap executions,
                                       FilterableTreeNode topNode) {

        Set<Integer> s = descriptors.keySet();
        for (int rootFolderId : s) {
            // Ids up to 1 and id 7 are never shown as defect roots.
            if ((rootFolderId <= 1) ||(rootFolderId==7)) {
                continue;
            }

            // without admin rights, keep only the selected ids
            if (!AppSettings.isAdmin() && !AppSettings.selectedTests.contains(rootFolderId)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder =
                    (CNameAndIdArrayDescriptor) rootFolders.get(rootFolderId);

            if (rootFolder != null) {

                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "   rootFolder: " + rootFolder);

                DefectTreeNode userObject =
                        new DefectTreeNode((short) 3, rootFolderId, rootFolder.name);
                FilterableTreeNode defectNode =
                        new FilterableTreeNode(userObject);
                topNode.add(defectNode);
                addNode((short) 9, defectNode);
                addGenericDefectFolders(rootFolders,
                        defectDetails,
                        testIds,
                        executions,
                        rootFolderId,
                        rootFolder,
                        defectNode);
            }
        }
    }

    /**
     * Same structure as the integrated variant, but the leaves carry only the id in braces and the
     * test ids, with no state, severity or priority statistics.
     */
    private void addGenericDefectFolders(HashMap descriptors,
                                         HashMap folderDescriptors,
                                         HashMap defectDetails,
                                         HashMap testIds,
                                         int folderGuid,
                                         CNameAndIdArrayDescriptor folder,
                                         FilterableTreeNode folderNode) {

        if (folder.idArray != null) {

            CTraceUtils.trace((short) 4,
                    AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "      folder: " + folder);

            for (int childGuid : (ArrayList<Integer>) folder.idArray) {

                // without admin rights, keep only the selected ids
                if (!AppSettings.isAdmin() && !AppSettings.selectedTests.contains(childGuid)) {
                    continue;
                }

                DefectTreeNode rootNode =
                        new DefectTreeNode((short) 3,
                                childGuid,
                                ((CNameAndIdArrayDescriptor) descriptors.get(childGuid)).name);
                FilterableTreeNode childNode = new FilterableTreeNode(rootNode);
                folderNode.add(childNode);
                addNode((short) 9, childNode);

                // recurse a level deeper
                CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) descriptors.get(childGuid);
                if (childFolder != null) {
                    addGenericDefectFolders(descriptors, folderDescriptors,
                            defectDetails, testIds, childGuid, childFolder, childNode);
                }

            }
        }

        CNameAndIdArrayDescriptor rootFolder =
                (CNameAndIdArrayDescriptor) folderDescriptors.get(folderGuid);
        if (rootFolder != null) {

            CTraceUtils.trace((short) 4,
                    AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "      folder: " + rootFolder);

            for (int defectGuid : (ArrayList<Integer>) rootFolder.idArray) {
                CIdDescriptor iDefect = (CIdDescriptor) defectDetails.get(defectGuid);
                if (iDefect == null) {
                    CTraceUtils.trace((short) 2,
                            AppSettings.traceLevel, true, "[thread utils  ]  ",
                            "missing defect data " + defectGuid);
                    continue;
                }

                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "         generic defect: " + iDefect);

                CIdArrayDescriptor testIdDescr =
                        (CIdArrayDescriptor) testIds.get(defectGuid);
                CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel, true, "[thread utils  ]  ",
                        "         tests: " + testIdDescr);

                DefectTreeNode rootNode =
                        new DefectTreeNode((short) 10, defectGuid,
                                "{" + iDefect.id + "}",
                                testIdDescr == null ? 0 : testIdDescr.idArray.size(),
                                testIdDescr == null ?
                                        new ArrayList() : testIdDescr.idArray);

                FilterableTreeNode defectNode = new FilterableTreeNode(rootNode);
                folderNode.add(defectNode);
                addNode((short) 9, defectNode);
            }
        }
    }

    /**
     * Recomputes counts and coverage on the node in place. Spec or test ids with no entry in the
     * campaign or run index contribute nothing, and a null index is treated like an empty one.
     */
    public static void computeCoverage(RequirementNode requirementNode) {

        short kind =requirementNode.level;

        requirementNode.setNbRequirements(1);

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            Hashtable campaignIndex = AppSettings.getSpecificationNodeIndex();

            // In lifecycle mode, the test count is summed over the linked specifications.
            // Otherwise the linked ids are counted as tests directly.
            requirementNode.setNbSpecifications(requirementNode.getSpecOrTestIds().size());
            int numTests = 0;
            for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                if (campaignIndex != null) {
                    FilterableTreeNode treeNode = (FilterableTreeNode)campaignIndex.get(
                            NodeInfo2.uniqueIdFor((short) 5, id));
                    if (treeNode != null) {
                        SpecificationNode userObject = (SpecificationNode)treeNode.getUserObject();
                        numTests += userObject.getNbTests();
                    }
                }
            }
            requirementNode.setNbTests(numTests);

        } else {
            requirementNode.setNbTests(requirementNode.getSpecOrTestIds().size());
        }

        // coverage percentage, recomputed from the bound items when status-based coverage is on
        double coverage = 100.0;

        if (!AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {

            // Without status-based coverage, lastModified and score come from the requirement's
            // own priority weight, and kind keeps its level.
            requirementNode.setLastModified((long) RequirementUtils.getPriorityCoverageWeight(
                    requirementNode.getPriority()));
            requirementNode.setScore((double) kind * RequirementUtils.getPriorityCoverageWeight(
                    requirementNode.getPriority()));
            requirementNode.setKind(kind);


        } else {

            double cumulCov = 0;
            long cumulMax = 0;

            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                Hashtable campaignIndex = AppSettings.getSpecificationNodeIndex();
                for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                    if (campaignIndex != null) {
                        FilterableTreeNode treeNode = (FilterableTreeNode)campaignIndex.get(
                                NodeInfo2.uniqueIdFor((short) 5, id));
                        if (treeNode != null) {
                            SpecificationNode userObject = (SpecificationNode)treeNode.getUserObject();
                            // now compute progress coverage scores
                            cumulMax += (long) ReportStatusPriority.getPriorityCoverageWeight(
                                    userObject.getPriority());
                            // Each specification adds kind times its priority weight times its
                            // status percent over 100. A weight of 2 and 50 percent with kind 1
                            // adds 1.0, while cumulMax adds 2.
                            cumulCov += (double) kind * ReportStatusPriority.getPriorityCoverageWeight(
                                    userObject.getPriority()) * ReportStatusPriority.getStatusCoveragePercent(
                                    userObject.getStatus()) / 100.0;
                        }
                    }
                }
            } else {
                Hashtable runIndex = AppSettings.getTestNodeIndex();
                for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                    if (runIndex != null) {
                        FilterableTreeNode treeNode = (FilterableTreeNode)runIndex.get(
                                NodeInfo2.uniqueIdFor((short) 6, id));
                        if (treeNode != null) {
                            TestNode userObject = (TestNode)treeNode.getUserObject();
                            // now compute progress coverage scores
                            int statusAlt = TestStatusUtils.normalizeStatus(userObject.getExecutability());
                            int status = TestStatusUtils.getCoveragePercent(userObject.getStatus());
                            // This is the integer mean of the two percentages, truncated. For
                            // example, 75 and 50 give 62.
                            int averageStatus = (statusAlt + status) / 2;
                            cumulMax += (long) TestStatusUtils.nextLevel(userObject.getPriority());
                            // The weight times the averaged status, divided by 100, scaled by
                            // kind. With kind 1, a weight of 3 and an average of 62, cumulCov
                            // grows by 1.86.
                            cumulCov += (double) kind *
                                    (TestStatusUtils.nextLevel(userObject.getPriority()) * averageStatus) / 100.0;
                        }
                    }
                }
            }
            requirementNode.setLastModified(cumulMax);
            requirementNode.setScore(cumulCov);
            if (cumulMax > 0) {
                // Only when cumulMax is positive does coverage change from 100.0 and kind get
                // overwritten. With no weighted items, kind keeps the value set by the caller, and
                // the later weight and flags use 100.
                coverage = cumulCov / cumulMax;
                requirementNode.setKind((short) (Math.round(coverage)));
            }
        }

        // Duration reads kind after the branch above, so it gets the rounded coverage when that
        // was computed and the original level otherwise. Moving this line earlier changes its
        // value.
        requirementNode.setDuration((long) requirementNode.getKind());


        double cumulImp = 0;
        long cumulSiz = 0;
        double cumulCnc = 100;

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {

            Hashtable campaignIndex = AppSettings.getSpecificationNodeIndex();
            for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                if (campaignIndex != null) {
                    FilterableTreeNode treeNode = (FilterableTreeNode)campaignIndex.get(
                            NodeInfo2.uniqueIdFor((short) 5, id));
                    if (treeNode != null) {
                        SpecificationNode userObject = (SpecificationNode)treeNode.getUserObject();
                        // now compute size implementation score
                        cumulSiz += userObject.getSize();
                        cumulImp += userObject.getScore();
                    }
                }
            }
        }
        // implementation score weighted by the coverage computed above
        requirementNode.setSize(cumulSiz);
        // This depends on coverage as set above. For example, coverage 80 and cumulImp 50 give a
        // weight of 40.0.
        requirementNode.setWeight(coverage * cumulImp / 100.0);

        // This guards the division. With no size, flags are left untouched, and time then copies
        // whatever flags already held.
        if (cumulSiz > 0) {
            // With coverage 80, cumulImp 50 and cumulSiz 4, flags become round(40.0 / 4) = 10.
            requirementNode.setFlags((short) Math.round(coverage * cumulImp / 100.0 / cumulSiz));
        }
        requirementNode.setTime((long) requirementNode.getFlags());

    }

	/** executes a specific sql query and returns the result as HashMap
	 */
    public HashMap loadMap (short qryId, String query)
    {
    	ResultSet rs = null;
    	Connection conn = null;
		Statement stmt = null;
		// A LinkedHashMap is used so that iterating the result follows the row order of the query,
		// including any ORDER BY it has.
		HashMap result = new LinkedHashMap();
		// Set to true only once a grouping case has read its first row. The final group is flushed
		// only when it is set, so an empty result adds no entry built from the initial lastId of
		// -1.
		boolean group_operation = false;
		try 
		{
			conn = AppContext.connectionFactory.getConnection();
			// The statement is scroll-insensitive and read-only. Every case still reads forward
			// only, one row at a time.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// first, lastId and the group list hold the state of the grouping cases. Each call
			// runs exactly one case, so this state is never shared between cases.
			boolean first = true;
			int lastId = -1;
			int revnr = -1;
			String longName = "";
			String string_param1 = "";
			ArrayList groupArrayList = null;
			int int_param1 = -1; 
			int int_param2 = -1;
			int int_param3 = -1;
			int int_param4 = 0;
			int int_param5 = -1;
			int int_param6 = -1;
			int int_param7 = -1;
			int int_param8 = -1;
			int int_param9 = -1;
			int int_param10 = -1;
			int int_param11 = -1;
			int int_param12 = -1;
			int int_param13 = -1;
			int int_param14 = -1;
			int int_param15 = -1;
			int int_param16 = -1;
			int int_param17 = -1;
			double double_param1 = -1;
			boolean bool_param9 = false;
			boolean bool_param10 = false;
			boolean bool_param11 = false;
			String string_param4 = "";
			String string_param5 = "";
			short short_param1 = 0;
			short short_param2 = 0;
			short short_param3 = 0;
			short short_param4 = 0;
			short short_param5 = 0;
			short short_param6 = 0;
			short short_param7 = 0;
			short short_param8 = 0;
			String String_param1 = "";
			String String_param2 = "";
			String String_param3 = "";
			boolean boolean_param1 = false;
			boolean boolean_param2 = false;
			long long_param1 = 0;
			long long_param2 = 0;
			
			switch(qryId)
			{
				case 1004:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDTYPE...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				result.put(int_param1, new AssetData(string_param1, short_param1));
																			}
														break;
				case 1005:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPRIORITY...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				short_param2 = rs.getShort(4);
																				result.put(int_param1, new NameStatusPriorityDescriptor(string_param1, short_param1, short_param2));
																			}
														break;

				case 1000:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_ID...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				int_param2 = rs.getInt(2);
																				
																				result.put(int_param1, new CIdDescriptor(int_param2));
																			}
														break;

				case 1001:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				
																				result.put(int_param1, new CNameDescriptor(string_param1));
																			}
														break;
														
				case 1009:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYANDPRIORITY...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				short_param2 = rs.getShort(4);
																				short_param3 = rs.getShort(5);
																				short_param4 = rs.getShort(6);
																				result.put(int_param1, new DefectDetails(string_param1, short_param1, short_param2, short_param3, short_param4));
																		}
														break;

				case 1008:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEDESCRIPTIONSTATUSANDPRIORITY...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				String_param1 = rs.getString(2);
																				String_param2 = rs.getString(3);
																				short_param1 = rs.getShort(4);
																				short_param2 = rs.getShort(5);
																				result.put(int_param1, new NamePair(String_param1, String_param2, short_param1, short_param2));
																			}
														break;

				case 1011:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				double_param1 = rs.getDouble(3);
																				short_param1 = rs.getShort(4);
																				result.put(int_param1, new ProgressSummary(string_param1, double_param1, short_param1));
																			}
														break;

				case 1010:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSPRIORITYANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				
																				short_param1 = rs.getShort(3);
																				short_param2 = rs.getShort(4);
																				// Column 5 is read with getShort, so any fractional
																				// part is lost before it is widened to double. For
																				// example, 42.7 becomes 42.0. Case 1013 reads its
																				// progress with getDouble instead.
																				double_param1 = rs.getShort(5);
																				// The last argument is the fixed literal 100 for
																				// every row, not a value taken from the row.
																				result.put(int_param1, new DefectSummary(string_param1, short_param1, short_param2, double_param1, 100));
																			}
														break;

				case 1012:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEPRIORITYANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				// Progress is read with getShort here as well, so
																				// the value stored in double_param1 is always a
																				// whole number.
																				double_param1 = rs.getShort(4);
																				short_param2 = rs.getShort(5);
																				result.put(int_param1, new TaskSummary(string_param1, short_param1, double_param1, short_param2));
																			}
														break;
																			
				case 1013:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				
																				short_param1 = rs.getShort(3);
																				double_param1 = rs.getDouble(4);
																				short_param2 = rs.getShort(5);
																				result.put(int_param1, new SprintSummary(string_param1, short_param1, double_param1, short_param2));
																			}
														break;

				case 1002:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDARRAY...");
														rs = stmt.executeQuery(query);
														// consecutive rows sharing the same id are grouped into one entry
														while(rs.next())	{   
																				if(first)	{
																									first = false;
																									group_operation = true;
																									groupArrayList = new ArrayList();
																									groupArrayList.add(rs.getInt(2));
																									lastId = rs.getInt(1);
																								}
																				else	{
																							if(lastId == rs.getInt(1))
																								groupArrayList.add(rs.getInt(2));
																							else	{
																										// When the id changes, the finished group for the
																										// previous id is stored. A new list is then started
																										// with the current row, so no row is dropped at the
																										// boundary.
																										result.put(lastId, new CIdArrayDescriptor(groupArrayList));
																										groupArrayList = new ArrayList();
																										groupArrayList.add(rs.getInt(2));
																										lastId = rs.getInt(1);
																									}
																						}
																				
																			}
														// The loop stores a group only when it sees a new
														// id, so the last group has to be stored here after
														// the loop.
														if(group_operation)
															result.put(lastId, new CIdArrayDescriptor(groupArrayList));
														break;

				case 1003:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDIDARRAY...");
														rs = stmt.executeQuery(query);
														// rows are grouped by id; a null third column adds no element to the group
														while(rs.next())	{   
																				if(first)	{
																									first = false;
																									group_operation = true;
																									groupArrayList = new ArrayList();
																									// getObject is checked because getInt returns 0 for
																									// SQL NULL. Without this check a missing id would be
																									// added to the list as 0.
																									if(rs.getObject(3) != null)
																										groupArrayList.add(rs.getInt(3));
																									lastId = rs.getInt(1);
																									longName = rs.getString(2);
																								}
																				else	{
																							if(lastId == rs.getInt(1))	{
																								if(rs.getObject(3) != null)
																									groupArrayList.add(rs.getInt(3));
																							}
																							else	{
																										result.put(lastId, new CNameAndIdArrayDescriptor(longName, groupArrayList));
																										groupArrayList = new ArrayList();
																										if(rs.getObject(3) != null)
																											groupArrayList.add(rs.getInt(3));
																										lastId = rs.getInt(1);
																										longName = rs.getString(2);
																									}
																						}
																				
																			}
														if(group_operation)
															result.put(lastId, new CNameAndIdArrayDescriptor(longName, groupArrayList));
														break;

				case 1014:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDANDNAME...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				int_param2 = rs.getInt(2);
																				String_param1 = rs.getString(3);
																				// entries referring to themselves are skipped
																				if(int_param1 != int_param2)
																					result.put(int_param1, new CIdAndNameDescriptor(int_param2, String_param1));
																			}
														break;

				case 1020: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USERS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															// Flags stored as integers count as true only when
															// they equal exactly 1. Any other value, including
															// NULL (which reads as 0), counts as false.
															boolean_param1 = (rs.getInt(3) == 1);
															boolean_param2 = (rs.getInt(4) == 1);	
															String_param2 = rs.getString(5);
															result.put(int_param1, new UserDescriptor(String_param1, boolean_param1, boolean_param2, String_param2));
														}
									break;		

				case 1022: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_ABSENCE_CALENDARS...");
									rs = stmt.executeQuery(query);
									ArrayList absenceList = null;
									// Absence rows are grouped by column 1 in the same way as case
									// 1002, so they must arrive sorted or clustered by that
									// column.
									while(rs.next())
									{
										short_param1 = rs.getShort(2);
										String_param1 = rs.getString(3);
										String_param2 = rs.getString(4);
										short_param2 = rs.getShort(5);

										if(first)	{
														first = false;
														group_operation = true;
														absenceList = new ArrayList();
														absenceList.add(new AbsenceCalendarEntry(short_param1, String_param1, String_param2, short_param2));
														// lastId is read after the entry is built. The
														// column values for this row are already held in the
														// locals, so the order does not change the outcome.
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														absenceList.add(new AbsenceCalendarEntry(short_param1, String_param1, String_param2, short_param2));
													else	{
																result.put(lastId, new AbsencesDescriptor(absenceList));
																absenceList = new ArrayList();
																absenceList.add(new AbsenceCalendarEntry(short_param1, String_param1, String_param2, short_param2));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new AbsencesDescriptor(absenceList));
									break;

				case 1023: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_HOLIDAY_CALENDARS...");
									rs = stmt.executeQuery(query);
									ArrayList holidayList = null;
									// Holiday rows are grouped by column 1 like the other grouping
									// cases, and each group becomes one calendar descriptor.
									while(rs.next())
									{
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);

										if(first)	{
														first = false;
														group_operation = true;
														holidayList = new ArrayList();
														holidayList.add(new HolidayEntry(String_param1, String_param2));
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														holidayList.add(new HolidayEntry(String_param1, String_param2));
													else	{
																result.put(lastId, new HolidaysDescriptor(holidayList));
																holidayList = new ArrayList();
																holidayList.add(new HolidayEntry(String_param1, String_param2));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new HolidaysDescriptor(holidayList));
									break;

				case 1061: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_PROJECTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															result.put(int_param1, new CNameDescriptor(String_param1));
														}
									break;		

				case 1063: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPRINTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															short_param1 = rs.getShort(3);
															result.put(int_param1, new SprintData(String_param1, short_param1));
														}
									break;	

				case 1064: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TASKS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															double_param1 = rs.getDouble(3);
															boolean_param1 = (rs.getInt(4) == 1);
															result.put(int_param1, new TaskRecord(String_param1, double_param1, boolean_param1));
														}
									break;	

				case 1072:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
									"[sql query eng ]  ", "   > executing GET_ALL_TEST_BOOLEAN_ATTRIBUTES...");
									rs = stmt.executeQuery(query);
									HashMap hmpbool = null;
									// Attributes are grouped per id into a map keyed by attribute
									// name. If an id has the same name on two rows, the later row
									// replaces the earlier one.
									while(rs.next())
									{ 
										 String_param1 = rs.getString(2);
										 boolean_param1 = (rs.getInt(3) == 1);
										 boolean_param2 = (rs.getInt(4) == 1);
										 
										if(first)	{
														first = false;
														group_operation = true;
														hmpbool = new HashMap();
														// The leading short marks the attribute kind: this
														// case uses 3, the string case uses 1 and the
														// integer case uses 2.
														hmpbool.put(String_param1, new CTestAttribute((short) 3, String_param1, Boolean.valueOf(boolean_param1), boolean_param2));
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														 hmpbool.put(String_param1, new CTestAttribute((short) 3, String_param1, Boolean.valueOf(boolean_param1), boolean_param2));
													else	{
																result.put(lastId, new AttributesDescriptor(hmpbool));
																hmpbool = new HashMap();
																hmpbool.put(String_param1, new CTestAttribute((short) 3, String_param1, Boolean.valueOf(boolean_param1), boolean_param2));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new AttributesDescriptor(hmpbool));
									break;	

				case 1073:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
									"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_STRING_ATTRIBUTES...");
									rs = stmt.executeQuery(query);
									HashMap hstr = null;
									while(rs.next())
									{
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										boolean_param1 = (rs.getInt(4) == 1);	

										if(first)	{
														first = false;
														group_operation = true;
														hstr = new HashMap();
														hstr.put(String_param1, new CTestAttribute((short) 1, String_param1, String_param2, boolean_param1));
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														 hstr.put(String_param1, new CTestAttribute((short) 1, String_param1, String_param2, boolean_param1));
													else	{
																result.put(lastId, new AttributesDescriptor(hstr));
																hstr = new HashMap();
																hstr.put(String_param1, new CTestAttribute((short) 1, String_param1, String_param2, boolean_param1));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new AttributesDescriptor(hstr));
									break;	

				case 1074:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
									"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_INTEGER_ATTRIBUTES...");
									rs = stmt.executeQuery(query);
									HashMap hmpint = null;
									while(rs.next())	
													{
														String_param1 = rs.getString(2);
														String_param2 = rs.getString(3);
														boolean_param1 = (rs.getInt(4) == 1);	

														if(first)	{
																		first = false;
																		group_operation = true;
																		hmpint = new HashMap();
																		// The integer attribute value is read with getString
																		// and passed on as a String. It is not parsed here.
																		hmpint.put(String_param1, new CTestAttribute((short) 2, String_param1, String_param2, boolean_param1)); 																																
																		lastId = rs.getInt(1);
																	}
														else	{
																	if(lastId == rs.getInt(1))
																		 hmpint.put(String_param1, new CTestAttribute((short) 2, String_param1, String_param2, boolean_param1)); 																																
																	else	{
																				result.put(lastId, new AttributesDescriptor(hmpint));
																				hmpint = new HashMap();
																				hmpint.put(String_param1, new CTestAttribute((short) 2, String_param1, String_param2, boolean_param1));
																				lastId = rs.getInt(1);
																			}
																}
													}
														if(group_operation)
															result.put(lastId, new AttributesDescriptor(hmpint));
														break;	

				case 1040: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_DOCUMENTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										boolean_param1 = (rs.getInt(3) == 1);
										// Column 4 is read only when the flag in column 3 is 1.
										// Otherwise -1 is stored and column 4 is ignored.
										int_param2 = boolean_param1 ? rs.getInt(4) : -1;
										short_param1 = rs.getShort(5);
										result.put(int_param1, new FreezeStatusDescriptor(String_param1, boolean_param1, int_param2, short_param1));
									}
									break;		

				case 1032: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_REQUIREMENTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										short_param2 = rs.getShort(4);
										short_param3 = rs.getShort(5);
										short_param4 = rs.getShort(6);
										short_param5 = rs.getShort(7);
										// The two trailing arguments are the fixed values -1 and
										// "" for every row; they do not come from the row.
										result.put(int_param1, new RequirementData(String_param1, short_param1, short_param2, short_param3, short_param4, short_param5, -1, ""));
									}
									break;		

				case 1033: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_REQUIREMENTS_EXPORT...");
									rs = stmt.executeQuery(query);
									while(rs.next())	
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										short_param2 = rs.getShort(4);
										short_param3 = rs.getShort(5);
										short_param4 = rs.getShort(6);
										short_param5 = rs.getShort(7);
										short_param6 = rs.getShort(8);
										short_param7 = rs.getShort(9);
										short_param8 = rs.getShort(10);
										// This case reads three more short columns than case 1032,
										// so its query must return ten columns.
										result.put(int_param1, new RequirementData(String_param1, short_param1, short_param2, short_param3, short_param4, short_param5, short_param6, short_param7, short_param8, -1, ""));
									}
									break;		

				case 1034: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPECIFICATIONS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										short_param2 = rs.getShort(4);
										short_param3 = rs.getShort(5);
										short_param4 = rs.getShort(6);
										result.put(int_param1, new SpecificationData(String_param1, short_param1, short_param2, short_param3, short_param4));
									}
									break;		

				case 1030: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
													{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										short_param1 = rs.getShort(4);
										short_param2 = rs.getShort(5);
										result.put(int_param1, new SutRecord(String_param1, String_param2, short_param1, short_param2));
																				}
									break;		

				case 1031: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUT_RESULTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										int_param2 = rs.getInt(2);
										int_param3 = rs.getInt(3);
										int_param4 = rs.getInt(4);
										int_param5 = rs.getInt(5);
										int_param6 = rs.getInt(6);
										// Column 1 is the key and columns 2 to 6 go to the
										// descriptor in order, so a query that returns its counts
										// in a different order fills the wrong fields.
										result.put(int_param1, new CResultsDescriptor(int_param2, int_param3, int_param4, int_param5, int_param6));
									}
									break;		

				case 1038: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SESSIONS_PROGRESS...");
									rs = stmt.executeQuery(query);
									
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										String_param3 = rs.getString(4);
										short_param1 = rs.getShort(5);
										int_param2 = rs.getInt(6);
										int_param3 = rs.getInt(7);
										int_param4 = rs.getInt(8);
										int_param5 = rs.getInt(9);
										int_param6 = rs.getInt(10);
										int_param7 = rs.getInt(11);
										int_param8 = rs.getInt(12);
										int_param9 = rs.getInt(13);
										int_param10 = rs.getInt(14);
										int_param11 = rs.getInt(15);
										short_param2 = rs.getShort(16);
										short_param3 = rs.getShort(17);
										// This case reads 17 columns in a fixed order. Changing
										// the query's column order breaks the mapping without any
										// error.
										result.put(int_param1, new CampaignSessionRow(String_param1, String_param2, String_param3, short_param1, int_param2, int_param3, int_param4, int_param5, int_param6, int_param7, int_param8, int_param9, int_param10, int_param11, short_param2, short_param3));
									}
																				
									break;

				case 1035: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_CAMPAIGNS...");

									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										result.put(int_param1, new CampaignRecord(String_param1, short_param1));
									}
									break;		

				case 1036: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_CAMPAIGNSESSIONS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										result.put(int_param1, new CampaignSessionRow(String_param1, short_param1));
									}
									break;		

				case 1037: 
									CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_EXPLORATORYSESSIONS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										String_param2 = rs.getString(4);
										String_param3 = rs.getString(5);
										result.put(int_param1, new ExplorationRecord(String_param1, short_param1, String_param2, String_param3));
									}
									break;		

				case 1096: 
									CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_EXPLORATORYSESSIONS_PROGRESS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										String_param2 = rs.getString(4);
										String_param3 = rs.getString(5);
										// This case reads the same columns and builds the same
										// record as case 1037. Only the trace text is different.
										result.put(int_param1, new ExplorationRecord(String_param1, short_param1, String_param2, String_param3));
									}
									break;		
				
				case 1039: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_AGENTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										long_param1 = rs.getLong(4);
										long_param2 = rs.getLong(5);
										// Column 1 is read a second time here, as a string, and
										// passed as the first argument. The project name is
										// concatenated with "", so a null name becomes the text
										// "null" rather than a null reference.
										short currStatus = AgentStatus.getStatus(rs.getString(1), "" + AppContext.currentProjectName, long_param1, long_param2);
										result.put(int_param1, new AgentInfo(String_param1, String_param2, currStatus ));
									}
									break;			
									
				case 1071: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										// This writes a field rather than a local, so after the
										// call loadState holds column 3 of the last row read. It
										// keeps its earlier value if there are no rows.
										loadState = rs.getInt(3);
										short_param1 = rs.getShort(4);
										short_param2 = rs.getShort(5);
										short_param3 = rs.getShort(6);
										short_param4 = rs.getShort(7);
										int_param2 = rs.getInt(8);
										result.put(int_param1, new TestDetails(String_param1, loadState, short_param1, short_param2, short_param3, short_param4, int_param2));
									}
									break;		

				case 1095: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SCHEDULES...");
									rs = stmt.executeQuery(query);
									while (rs.next()) {
														int_param1 = rs.getInt(1);
														String_param1 = rs.getString(2);
														String_param2 = rs.getString(3);
														result.put(int_param1, new ScheduleDescriptor(String_param1, String_param2));
													}
												break;
														
				// The two query ids share one row layout and one descriptor type.
				case 1083:
				case 1084:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTCASES/FUNCTION_GET_ALL_RTESTCASES...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(3);
										boolean_param1 = rs.getBoolean(4);
										boolean_param2 = rs.getBoolean(5);
										short_param1 = rs.getShort(6);
										// Column 2 is read inline, and the booleans are converted
										// to 1 or 0 for the descriptor.
										result.put(int_param1, new ReusableTestcaseData(rs.getInt(2), String_param1, boolean_param1 ? 1 : 0, boolean_param2 ? 1: 0,  short_param1 ));
									}
									break;		

				// An unknown id is only traced. No query is run and the map comes back empty.
				default:	CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
							"[thread utils  ]  ", "SQL Function Id " + qryId + " not found !");
									break;
			}
		} 
		catch (SQLException ex) 
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
			ex.printStackTrace();
			// After an SQL failure the map is still returned as filled so far, so callers can
			// receive partial data together with the restart prompt.
			ErrorHandler2.promptRestartOnSqlError();
		}
		catch(Exception e)
		{
        	CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
          	e.printStackTrace();
        	ErrorHandler2.promptRestartOnSqlError();
		}
		finally 
		{
			// The result set and statement are closed one at a time, so a failure closing the
			// result set still lets the statement close.
			if(rs != null)
				try { rs.close(); } catch (SQLException ex1) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			if(stmt != null) 
				try { stmt.close(); } catch (SQLException ex1) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex1.getMessage()); 
					ErrorHandler2.promptRestartOnSqlError();
				}
		}
        
       	// The connection is released after the finally block. It is not released if an Error, or
       	// an exception thrown from a close handler, leaves the method early. If getConnection
       	// threw, conn is still null when it is passed here.
       	AppContext.connectionFactory.freeConnection(conn);
		return result;
    }

	private HashMap<String, SprintCalendar> loadSprintCalendars(short funId, String query) {
		boolean bHandled = false;
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		// A LinkedHashMap keeps the calendars in the order the query returned them.
		LinkedHashMap<String, SprintCalendar> prints = new LinkedHashMap<String, SprintCalendar>();
		try {
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
			// Only function id 1021 runs the query; any other id logs an error and returns an
			// empty map.
			switch (funId) {
			case 1021:
				bHandled = true;
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ",
						"   > executing FUNCTION_GET_ALL_USER_SPRINT_CALENDARS...");
				rs = stmt.executeQuery(query);
				int projId;
				int sprinId;
				String checkSum;
				short clicCtr;
				String lowDate;
				String highDate;
				short week;
				SprintCalendar sprink;
				while (rs.next()) {
					projId = rs.getInt(1);
					sprinId = rs.getInt(2);
					checkSum = rs.getString(3);
					clicCtr = rs.getShort(4);
					lowDate = rs.getString(5);
					highDate = rs.getString(6);
					week = rs.getShort(7);
					sprink = new SprintCalendar(checkSum, clicCtr, lowDate, highDate, week);
					// Keys join project id and sprint id with an underscore, for example project
					// 12 and sprint 3 give "12_3". A later row with the same pair replaces the
					// earlier calendar, but it keeps the position of the first insertion in the
					// LinkedHashMap.
					prints.put(projId + "_" + sprinId, sprink);
				}
				break;
			} // end switch
			if (!bHandled)
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
						"SQL Function Id " + funId + " not found !");
			// The result set and statement are closed here and again in finally; closing a JDBC
			// object a second time has no effect.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sq) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sq.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
			sq.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		// The connection is freed after the finally block, so an Error thrown inside the try skips
		// this call. When getConnection itself failed, conn is still null here.
		AppContext.connectionFactory.freeConnection(conn);
		return prints;
	}

	public Vector loadTreeNodes(short funId, String query) {
		boolean bHandled = false;
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		Vector trees = new Vector();
		try {
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
			switch (funId) {
			// Only function id 900 runs the query; any other id logs an error and returns an empty
			// vector.
			case 900:
				bHandled = true;
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ",
						"   > executing FUNCTION_GET_TREENODEDATA...");
				rs = stmt.executeQuery(query);
				short objTyp;
				int objId;
				String objNa;
				NodeInfo2 node;
				while (rs.next()) {
					objTyp = rs.getShort(1);
					objId = rs.getInt(2);
					objNa = rs.getString(3);
					node = new NodeInfo2(objTyp, objId, objNa);
					// contains relies on NodeInfo2 equality, so a row repeating an existing node
					// is dropped and the first occurrence keeps its position. Each check scans the
					// whole vector, so loading n rows costs on the order of n squared comparisons.
					if (!trees.contains(node))
						trees.add(node);
				}
				break;
			} // end switch
			if (!bHandled)
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
						"SQL Function Id " + funId + " not found !");
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sq) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sq.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
			sq.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		AppContext.connectionFactory.freeConnection(conn);
		return trees;
	}

	private void loadTestCaseCounts() {
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		// Both maps are replaced on every call, so a failed query leaves them empty or partly
		// filled rather than holding the previous counts.
		authCompletedCounts = new HashMap();
		agentsById = new HashMap();
		int currentTectId = -1;
		int authNo = 0;
		int devNo = 0;
		try {
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
			// The LEFT JOIN keeps tests that have no case; such a row reads NULL status columns as
			// 0 through getShort, so the test gets an entry with count 0.
			rs = stmt.executeQuery(
					"SELECT table_test.test_id, case_id, testcase_auth_completed, testcase_dev_completed FROM table_test LEFT JOIN table_case ON table_test.test_id=table_case.test_id");
			int tectId;
			short authSta;
			short devSta;
			while (rs.next()) {
				tectId = rs.getInt(1);
				authSta = rs.getShort(3);
				devSta = rs.getShort(4);
				// Rows arrive in query order and are grouped by comparing each test id with the
				// previous one, so counts stay correct only while rows of one test id are
				// adjacent. A row whose test id is zero or negative never starts a new group and
				// is added to the current one.
				if (tectId != currentTectId && tectId > 0) {
					// The count of the group just ended is stored before the counters are reset.
					// On the first valid row currentTectId is still -1, so an entry under key -1
					// holding 0 is stored as well.
					if (authNo > 0) {
						authCompletedCounts.put(currentTectId, authNo);
					} else
						authCompletedCounts.put(currentTectId, 0);
					if (devNo > 0) {
						// agentsById receives the number of cases whose development is completed,
						// keyed by test id.
						agentsById.put(currentTectId, devNo);
					} else
						agentsById.put(currentTectId, 0);
					currentTectId = tectId;
					authNo = 0;
					devNo = 0;
					// The row that opens a new group is counted here, after the reset, so it is
					// credited to its own test id and not to the previous one.
					if (authSta == 1)
						authNo++;
					if (devSta == 1)
						devNo++;
				} else {
					if (authSta == 1)
						authNo++;
					if (devSta == 1)
						devNo++;
				}
			} // end while
			// The last group is never followed by a change of id, so it is flushed after the loop.
			// When no row had a positive test id, nothing is stored beyond the empty maps.
			if (currentTectId > 0) {
				if (authNo > 0) {
					authCompletedCounts.put(currentTectId, authNo);
				} else
					authCompletedCounts.put(currentTectId, 0);
				if (devNo > 0) {
					agentsById.put(currentTectId, devNo);
				} else
					agentsById.put(currentTectId, 0);
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sq) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sq.getMessage());
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		AppContext.connectionFactory.freeConnection(conn);
	}

	/**
	 * Removes the given node from the node and search tables of its tree.
	 * Nodes without a parent are left untouched.
	 * 
	 * @param treeId   the global identifier of the tree
	 * @param delnode  the node to be eliminated
	 */
	public void removeNode(short treeId, FilterableTreeNode delnode) {
		NodeInfo2 trash;
		// A node without a parent is treated as a root, and the tables are left unchanged for it.
		if (delnode.getParent() != null) {
			switch (treeId) {
			case 1:
				// The cast checks that the user object matches the tree type; a node of another
				// kind throws ClassCastException before either table is touched.
				trash = (UserNodeData) delnode.getUserObject();
				removeFromTables(AppContext.userNodeIndex, AppContext.userSearchIndex, trash, delnode);
				break;
			case 2:
				trash = (SutNodeData) delnode.getUserObject();
				removeFromTables(AppContext.sutNodeIndex, AppContext.sutSearchIndex, trash, delnode);
				break;
			case 3:
				trash = (AgentNodeData) delnode.getUserObject();
				removeFromTables(AppContext.agentNodeIndex, AppContext.agentSearchIndex, trash, delnode);
				break;
			case 4:
				trash = (RequirementNode) delnode.getUserObject();
				removeFromTables(AppContext.requirementNodeIndex, AppContext.requirementSearchIndex, trash, delnode);
				break;
			case 5:
				trash = (SpecificationNode) delnode.getUserObject();
				removeFromTables(AppContext.specificationNodeIndex, AppContext.specificationSearchIndex, trash, delnode);
				break;
			case 6:
				trash = (SpecNode) delnode.getUserObject();
				removeFromTables(AppContext.projectNodeIndex, AppContext.projectSearchIndex, trash, delnode);
				break;
			case 7:
				trash = (TestNode) delnode.getUserObject();
				removeFromTables(AppContext.testNodeIndex, AppContext.testSearchIndex, trash, delnode);
				break;
			case 8:
				trash = (CampaignNode) delnode.getUserObject();
				removeFromTables(AppContext.campaignNodeIndex, AppContext.campaignSearchIndex, trash, delnode);
				break;
			case 9:
				trash = (DefectTreeNode) delnode.getUserObject();
				removeFromTables(AppContext.defectNodeIndex, AppContext.defectSearchIndex, trash, delnode);
				break;
			case 10:
				trash = (DocumentNodeData) delnode.getUserObject();
				removeFromTables(AppContext.documentNodeIndex, AppContext.documentSearchIndex, trash, delnode);
				break;
			case 11:
				trash = (ReportNode) delnode.getUserObject();
				removeFromTables(AppContext.sqlReportNodeIndex, AppContext.sqlReportSearchIndex, trash, delnode);
				break;
			case 12:
				trash = (AssetElement) delnode.getUserObject();
				removeFromTables(AppContext.assetNodeIndex, AppContext.assetSearchIndex, trash, delnode);
				break;
			case 16:
				trash = (ScheduleNodeData) delnode.getUserObject();
				removeFromTables(AppContext.calendarNodeIndex, AppContext.calendarSearchIndex, trash, delnode);
				break;
			case 17:
				trash = (ProgressNodeData) delnode.getUserObject();
				removeFromTables(AppContext.dashboardNodeIndex, AppContext.dashboardSearchIndex, trash, delnode);
				break;
			default:
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
						"tree type not recognized !");
				break;
			}
		}
	}

	/**
	 * Either table may be null, and that table is then skipped. The node key is removed outright,
	 * while the search key maps to a Vector of tree nodes, so only this one tree node is taken out
	 * of it.
	 */
	public static void removeFromTables(Hashtable table1, Hashtable table2, NodeInfo2 trash, FilterableTreeNode delnode) {
		String key;
		Vector tmp;
		if (table1 != null) {
			key = trash.getUniqueId();
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
					"removing key \"" + key + "\" from the node hashtable...");
			if (table1.get(key) != null)
				table1.remove(key);
		}
		if (table2 != null) {
			short type = trash.getType();
			// nodes of types 14, 17 and 19 are not kept in the search table
			if (type == 14 || type == 17 || type == 19) {
			} else {
				key = trash.getName();
				// An empty search key is never indexed, so there is nothing to remove.
				if (key.length() > 0) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
							"removing key \"" + key + "\" from the search hashtable...");
					tmp = (Vector) table2.get(key);
					if (tmp != null && tmp.size() > 0) {
						// When the vector becomes empty, it stays in the table under its key.
						tmp.remove(delnode);
						table2.put(key, tmp);
					}
				}
			}
		}
	}

	/**
	 * Adds a newly created node to the node and search tables of its tree.
	 * 
	 * @param treeId the global identifier of the tree
	 * @param newbie the node to be added
	 */
	public static void addNode(short treeId, FilterableTreeNode newbie) {
		// Tree ids 13, 14 and 15 are not mapped and fall through to the trace in the default
		// branch.
		NodeInfo2 trash;
		switch (treeId) {
		case 1:
			trash = (UserNodeData) newbie.getUserObject();
			addToTables(AppContext.userNodeIndex, AppContext.userSearchIndex, trash, newbie);
			break;
		case 2:
			trash = (SutNodeData) newbie.getUserObject();
			addToTables(AppContext.sutNodeIndex, AppContext.sutSearchIndex, trash, newbie);
			break;
		case 3:
			trash = (AgentNodeData) newbie.getUserObject();
			addToTables(AppContext.agentNodeIndex, AppContext.agentSearchIndex, trash, newbie);
			break;
		case 4:
			trash = (RequirementNode) newbie.getUserObject();
			addToTables(AppContext.requirementNodeIndex, AppContext.requirementSearchIndex, trash, newbie);
			break;
		case 5:
			trash = (SpecificationNode) newbie.getUserObject();
			addToTables(AppContext.specificationNodeIndex, AppContext.specificationSearchIndex, trash, newbie);
			break;
		case 6:
			trash = (SpecNode) newbie.getUserObject();
			addToTables(AppContext.projectNodeIndex, AppContext.projectSearchIndex, trash, newbie);
			break;
		case 7:
			trash = (TestNode) newbie.getUserObject();
			addToTables(AppContext.testNodeIndex, AppContext.testSearchIndex, trash, newbie);
			break;
		case 8:
			trash = (CampaignNode) newbie.getUserObject();
			addToTables(AppContext.campaignNodeIndex, AppContext.campaignSearchIndex, trash, newbie);
			break;
		case 9:
			trash = (DefectTreeNode) newbie.getUserObject();
			addToTables(AppContext.defectNodeIndex, AppContext.defectSearchIndex, trash, newbie);
			break;
		case 10:
			trash = (DocumentNodeData) newbie.getUserObject();
			addToTables(AppContext.documentNodeIndex, AppContext.documentSearchIndex, trash, newbie);
			break;
		case 11:
			trash = (ReportNode) newbie.getUserObject();
			addToTables(AppContext.sqlReportNodeIndex, AppContext.sqlReportSearchIndex, trash, newbie);
			break;
		case 12:
			trash = (AssetElement) newbie.getUserObject();
			addToTables(AppContext.assetNodeIndex, AppContext.assetSearchIndex, trash, newbie);
			break;
		case 16:
			trash = (ScheduleNodeData) newbie.getUserObject();
			addToTables(AppContext.calendarNodeIndex, AppContext.calendarSearchIndex, trash, newbie);
			break;
		case 17:
			trash = (ProgressNodeData) newbie.getUserObject();
			addToTables(AppContext.dashboardNodeIndex, AppContext.dashboardSearchIndex, trash, newbie);
			break;
		default:
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"tree type not recognized !");
			break;
		}
	}

	public static void addToTables(Hashtable table1, Hashtable table2, NodeInfo2 newbie, FilterableTreeNode newnode) {
		String key;
		Vector tmp;
		if (table1 != null) {
			key = newbie.getUniqueId();
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
					"adding key \"" + key + "\" in the node hashtable...");
			// The first node stored for a key is kept; adding another node with the same key does
			// not replace it.
			if (table1.get(key) == null) {
				table1.put(key, newnode);
			}
		}
		if (table2 != null) {
			short type = newbie.getType();
			// nodes of types 14, 17 and 19 are not kept in the search table
			if (type == 14 || type == 17 || type == 19) {
			} else {
				key = newbie.getName();
				if (key.length() > 0) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
							"adding key \"" + key + "\" in the search hashtable...");
					// Several tree nodes can share one search key, so each key holds a Vector that
					// grows with each add. The same tree node added twice appears twice in that
					// Vector.
					if (table2.get(key) == null) {
						tmp = new Vector();
						tmp.add(newnode);
						table2.put(key, tmp);
					} else {
						tmp = (Vector) table2.get(key);
						tmp.add(newnode);
						// The put does not change the table, because tmp is the same Vector
						// already stored under this key.
						table2.put(key, tmp);
					}
				}
			}
		}
	}

	public static void addSentenceLabel(TreeMap table1, String sentenceLabel) {
		if (table1 != null) {
			// The label is derived with a limit of 255. A sentence whose label is empty, or whose
			// label is already present, is not added, so the first sentence for a label is kept.
			String key = CTextUtils.sentenceToLabel(sentenceLabel, 255);
			if (key.length() > 0 && !table1.containsKey(key)) {
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
						"adding sentence \"" + sentenceLabel + "\" in the sentance tree map...");
				table1.put(key, sentenceLabel);
			}
		}
	}

	public boolean isReadOnly(short treeId) {
		// This returns false for every tree id.
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}
/**
 * Builds the dashboard, user and SUT trees from keyed result maps loaded by SQL; each load resets
 * the shared indexes and root model in AppSettings before nodes are added.
 */



    // -------------------------------------------------------------------------
    // Sessions and executions
    // -------------------------------------------------------------------------

    private void addSessionNodes(FilterableTreeNode parent) {
        // Lists sessions that are not in status 4, plus any session that still has an execution
        // with result 0, so a closed session with unrun tests stays listed. The #user_id#
        // placeholder must be replaced before the query is run.
        String query = "SELECT campaign_session_id AS tid, campaign_session_name, campaign_session_status, 0, 100 FROM table_sess WHERE user_id=#user_id# AND (campaign_session_status!=4 OR campaign_session_id IN (   SELECT DISTINCT campaign_session_id   FROM table_exec   WHERE testcase_exec_result = 0 ))"
                .replaceFirst("#user_id#", AppSettings.currentUserId);
        if (AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard() > 0) {
            Calendar minDate = CCalendarUtils.getTimezonedInstance();
            // The age is counted in days back from now. Adding to DAY_OF_WEEK shifts the date the
            // same way DAY_OF_MONTH would; for example, 7 moves the start date back one week.
            minDate.add(Calendar.DAY_OF_WEEK, -1 * AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard());
            // With a positive maximum age, the unfiltered query above is replaced entirely by the
            // recent-sessions template, so any filter in the first query applies only when no age
            // limit is set.
            query = TreeNotifier.recentSessionsQuery.replaceFirst("#user_id#", AppSettings.currentUserId)
                .replaceFirst("#start_date#", CCalendarUtils.calendarToSimpleString(minDate));
        }
        HashMap sessionMap = loadMap((short) 1013, query);
        // Keys are unboxed to int, so the map built by loadMap for code 1013 must be keyed by
        // Integer, and its values must be SprintSummary.
        for (int sessionId : (Set<Integer>) sessionMap.keySet()) {
            SprintSummary ss = (SprintSummary) sessionMap.get(sessionId);
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         session: " + ss);
            short progress = 0;
            String key = NodeInfo2.uniqueIdFor((short) 9, sessionId);
            try {
                // Any failure here, such as the campaign not being in the result index (a null
                // node) or a user object of another type, is swallowed and leaves progress at 0,
                // so the session is still shown.
                FilterableTreeNode campaignNode = (FilterableTreeNode) AppSettings.getCampaignNodeIndex().get(key);

                CampaignNode cn = (CampaignNode) campaignNode.getUserObject();
                int total = cn.initializedCount + cn.runningCount + cn.pausedCount + cn.terminatedCount + cn.armedCount;
                // A zero total leaves progress at 0, which keeps the session visible and avoids
                // dividing by zero.
                if (total > 0) {
                    // Integer division runs before Math.round, so the rounding has no effect; for
                    // example 3 unfinished of 7 total gives 300/7 = 42, not 43. Terminated
                    // sessions are the only ones left out of the numerator, so progress here
                    // counts work not yet terminated.
                    progress = (short) Math.round(100 * (cn.initializedCount + cn.runningCount + cn.pausedCount + cn.armedCount) / total);
                }
            } catch (Exception ignored) {
            }
            // A session whose counts are all terminated reaches exactly 100 and is left out of the
            // dashboard, even though the query returned it.
            if (progress < 100) {
                // The cast (short) (int) needs ss.maximum to fit in a short. The -1 argument is
                // passed unchanged for every session node.
                FilterableTreeNode node = new FilterableTreeNode(new ProgressNodeData((short) 9, sessionId, ss.name, ss.status, (short) -1, progress, (short) (int) ss.total, "%"));
                parent.add(node);
                addNode((short) 17, node);
            } else {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         session " + sessionId + " was probably executed as self-service as it has a progress of 100% with a status different from STOPPED!");
            }
        }
    }

    /**
     * Same flow as addSessionNodes, but the progress comes straight from the query row rather than
     * from campaign counters, so no entry is ever filtered out.
     */
    private void addExploratorySessionNodes(FilterableTreeNode parent) {
        String query = "SELECT expl_id AS eid, expl_name, status, 0, 100 FROM table_expl WHERE tester_id=#user_id# AND status!=4"
                .replaceFirst("#user_id#", AppSettings.currentUserId);
        if (AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard() > 0) {
            Calendar minDate = CCalendarUtils.getTimezonedInstance();
            minDate.add(Calendar.DAY_OF_WEEK, -1 * AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard());
            // When an age limit applies, the template used is recentExplorationsQuery, and it must
            // contain both the #user_id# and #start_date# placeholders.
            query = TreeNotifier.recentExplorationsQuery.replaceFirst("#user_id#", AppSettings.currentUserId)
                .replaceFirst("#start_date#", CCalendarUtils.calendarToSimpleString(minDate));
        }
        HashMap sessionMap = loadMap((short) 1013, query);
        for (int execId : (Set<Integer>) sessionMap.keySet()) {
            SprintSummary ss = (SprintSummary) sessionMap.get(execId);
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         expl: " + ss);
            FilterableTreeNode node = new FilterableTreeNode(new ProgressNodeData((short) 35, execId, ss.name, ss.status, (short) -1, ss.completed, (short) (int) ss.total, "%"));
            parent.add(node);
            addNode((short) 17, node);
        }
    }

    // -------------------------------------------------------------------------
    // User and SUT trees
    // -------------------------------------------------------------------------

    public void loadUserTreeInMainThread() {
        loadUserTree(false);
    }

    /**
     * Rebuilds the user tree from scratch: the test case index, the spare table and the root model
     * are replaced before any query runs, so readers see an empty tree until addCompanyNodes
     * returns.
     */
    public void loadUserTree(boolean inBackground) {
        // The studio is made visible only for a foreground load, but line 118 always hides it,
        // even after a background call.
        if (!inBackground) {
            DatabaseSetup.setStudioVisible(true);
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getUserTree()...");
        AppSettings.userNodeIndex = new Hashtable();
        AppSettings.spareTableFx = new Hashtable();
        AppSettings.userTreeModel = new FilterableTreeNode(new UserNodeData((short) 1, 1, AppSettings.localization.getTerm("element.root")));
        addNode((short) 1, AppSettings.userTreeModel);

        String sortClause = "ORDER BY folder_id, user_name";
        String usergroupSortClause = "ORDER BY folder_id, usergroup_name";
        // When this setting is 1, users and groups are ordered by id instead of by name inside
        // each folder.
        if (AppSettings.unknownStatusCode == 1) {
            sortClause = "ORDER BY folder_id, user_id";
            usergroupSortClause = "ORDER BY folder_id, usergroup_id";
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting user tree " + (inBackground ? "in background..." : "in main thread..."));
        HashMap companyRepository = loadMap((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name");
        // The root folder id 1 picks company roots for the user tree; the SUT tree uses 2 for the
        // same query.
        HashMap roots = loadMap((short) 1002, "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst("#root_folder_id#", "1"));
        // The LEFT JOIN yields one row per parent and child pair, and a row with a null child for
        // each leaf folder, so leaves still get an entry.
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
        // These two loads share map code 1003 with the folder query, so loadMap must accept rows
        // of the form (folder id, folder name, item id, item name).
        HashMap userCompanyFolders = loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, user_id, user_name FROM table_user, table_folder WHERE table_user.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause));
        HashMap usergroupCompanyFolders = loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, usergroup_id, usergroup_name FROM table_usergroup, table_folder WHERE table_usergroup.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", usergroupSortClause));
        HashMap agentLabels = loadMap((short) 1020, "SELECT user_id, user_name, user_enabled, ldap, user_email FROM table_user");
        HashMap userLabels = loadMap((short) 1001, "SELECT usergroup_id, usergroup_name FROM table_usergroup");

        addCompanyNodes(companyRepository, roots, folders, userCompanyFolders, usergroupCompanyFolders, agentLabels, userLabels, AppSettings.userTreeModel);
        DatabaseSetup.setStudioVisible(false);
    }

    /**
     * Runs the same five SUT loads as loadSutTree, but scoped by the given sutId and without
     * touching the tree models or indexes.
     */
    public File exportSutExcelReport(File targetFile, NodeInfo2 sutNode, CLocalization localization, String sutId) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getSutExcelReport()...");
        String sortClause = "ORDER BY folder_id, sut_name, sut_version";
        if (AppSettings.pendingStatusCode == 1) {
            sortClause = "ORDER BY folder_id, sut_id";
        }
        return ReportExporter.exportSutReport(
            targetFile,
            sutNode,
            localization,
            sutId,
            loadMap((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name"),
            loadMap((short) 1002, "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst("#root_folder_id#", "2")),
            loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name"),
            loadMap((short) 1003, "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(sutId)).replaceFirst("#sort_clause#", sortClause)),
            loadMap((short) 1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE 1=1 #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(sutId)))

        );
    }

    public void loadSutTreeInMainThread() {
        loadSutTree(false, false);
    }

    /**
     * Rebuilds the SUT tree. Quality results are loaded only when forCurrentSut is set, when the
     * grid is hidden, or when the ZENRANO_ALM plugin is present and quality in the SUT tree is
     * enabled; otherwise suitesResults stays null and addSutCompanyNodes must handle that.
     */
    public void loadSutTree(boolean inBackground, boolean forCurrentSut) {
        // Studio visibility is toggled only when the grid is shown, and lines 199 and 200 keep
        // that pairing.
        if (!inBackground && AppSettings.showGrid) {
            DatabaseSetup.setStudioVisible(true);
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getSutTree()...");
        AppSettings.sutNodeIndex = new Hashtable();
        AppSettings.sutSearchIndex = new Hashtable();
        AppSettings.sutTreeModel = new FilterableTreeNode(new SutNodeData((short) 1, 2, AppSettings.localization.getTerm("element.root")));
        addNode((short) 2, AppSettings.sutTreeModel);

        String sortClause = "ORDER BY folder_id, sut_name, sut_version";
        if (AppSettings.pendingStatusCode == 1) {
            sortClause = "ORDER BY folder_id, sut_id";
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting sut tree " + (inBackground ? "in background..." : "in main thread..."));
        HashMap companyRepository = loadMap((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name");
        HashMap roots = loadMap((short) 1002, "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst("#root_folder_id#", "2"));
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
        // The SUT revision condition uses currentTimetagId as its argument, while the report export
        // uses the sutId it was given.
        HashMap sutCompanyFolders = loadMap((short) 1003, "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + AppSettings.currentTimetagId)).replaceFirst("#sort_clause#", sortClause));
        HashMap sutVersionTaskCountSummary = loadMap((short) 1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE 1=1 #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + AppSettings.currentTimetagId)));
        // The link condition is applied with the connection index fixed at 0.
        HashMap sutReqInstances = loadMap((short) 1002, "SELECT DISTINCT sut_id, requirement_id FROM table_sut_req, table_sut_req_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_sut_req# ORDER BY sut_id, requirement_id".replaceAll("#condition_current_link_sut_req#", SqlQueryBuilder.sutReqTagCondition("" + AppSettings.currentTimetagId)).replaceFirst("#conn_index#", "0"));
        HashMap suitesResults = null;
        if (forCurrentSut || !AppSettings.showGrid || AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.applicationConfigBackup.qualityInSutTreeEnabled) {
            // Tabs 1 and 4 use the result queries that rely on IF() and boolean expressions. Tabs
            // 2 and 3 use the portable CASE form. Any other tab index loads no results, even if
            // the outer condition holds.
            if (AppSettings.activeTabIndex != 1 && AppSettings.activeTabIndex != 4) {
                if (AppSettings.activeTabIndex == 2 || AppSettings.activeTabIndex == 3) {
                    // When specification is part of the lifecycle, coverage runs from requirement
                    // to specification to test. Otherwise it runs directly from requirement to
                    // test. The replaceAll placeholder names must match the template in use.
                    if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        // For each covered (SUT, case) pair, only the latest execution on that SUT
                        // counts, taken by MAX(timestamp). Result 0 is always excluded from that
                        // latest-run search, and result 4 is excluded too unless not-executable
                        // counts as significant. A pair with no remaining run falls under
                        // notexecuted through the LEFT JOIN null.
                        suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, \t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, \t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, \t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, \t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_spec, table_spec_test,                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_spec_test# \t\t   AND table_spec_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                                .replaceAll("#condition_current_link_sut_req_spec_test#", SqlQueryBuilder.sutReqSpecTestCondition("" + AppSettings.currentTimetagId))
                                .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                                .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                        );
                    } else {
                        suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, \t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, \t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, \t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, \t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_test,                table_sut_req_tag, table_req_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_test# \t\t   AND table_req_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                                .replaceAll("#condition_current_link_sut_req_test#", SqlQueryBuilder.sutReqTestCondition("" + AppSettings.currentTimetagId))
                                .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                                .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                        );
                    }
                }
            } else if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       testcase_exec_result=1 AS success,  \t       testcase_exec_result=2 AS failure,  \t       testcase_exec_result=3 AS indefinite,  \t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, \t       testcase_exec_result=4 AS notexecutable  \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_spec, table_spec_test,                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_spec_test# \t\t   AND table_spec_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                        .replaceAll("#condition_current_link_sut_req_spec_test#", SqlQueryBuilder.sutReqSpecTestCondition("" + AppSettings.currentTimetagId))
                        .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                        .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                );
            } else {
                suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       testcase_exec_result=1 AS success,  \t       testcase_exec_result=2 AS failure,  \t       testcase_exec_result=3 AS indefinite,  \t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, \t       testcase_exec_result=4 AS notexecutable  \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_test,                table_sut_req_tag, table_req_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_test# \t\t   AND table_req_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                        .replaceAll("#condition_current_link_sut_req_test#", SqlQueryBuilder.sutReqTestCondition("" + AppSettings.currentTimetagId))
                        .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                        .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                );
            }
        }
        // The root model was reset at line 152, so all nodes added here go under that new root.
        addSutCompanyNodes(companyRepository, roots, folders, sutCompanyFolders, sutVersionTaskCountSummary, sutReqInstances, suitesResults, AppSettings.sutTreeModel);
        if (AppContext.showGrid) {
            DatabaseSetup.setStudioVisible(false);
        }
    }

    public void loadTreesInMainThread() {
        loadAgentTree(false);
    }



    /**
     * Rebuilds the whole iteration tree from folders, projects, sprints and tasks. isExport keeps
     * every sprint; onDemand lists all tasks rather than only those without a sprint.
     */
    public void loadProjectTree(boolean isExport, boolean onDemand, boolean isBackground) {
        // Background loads leave the indicator alone when they start, yet it is always hidden at
        // the end.
        if (!isBackground)
            DatabaseSetup.setStudioVisible(true);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getProjectTree()...");
        // The indexes and the model are replaced before any query runs, so lookups made while the
        // tree is rebuilding see empty indexes rather than stale entries.
        AppContext.projectNodeIndex = new Hashtable();
        AppContext.projectSearchIndex = new Hashtable();
        // The root node is created and registered first; addUserNodes then attaches every level
        // beneath this model.
        AppContext.projectTreeModel = new FilterableTreeNode(new SpecNode((short) 1, 6, AppContext.localization.getTerm("element.root")));
        addNode((short) 6, AppContext.projectTreeModel);

        String projectSortClause = "ORDER BY folder_id, project_name";
        String sessionSortClause = "ORDER BY project_id, sprint_name";
        String taskSortClause = "ORDER BY table_folder.folder_id, task_name";
        // When the flag equals 1, every level is sorted by id instead of by name, so creation
        // order replaces alphabetical order in the tree.
        if (AppContext.nonApplicableStatusCode == 1) {
            projectSortClause = "ORDER BY folder_id, project_id";
            sessionSortClause = "ORDER BY project_id, sprint_id";
            taskSortClause = "ORDER BY table_folder.folder_id, task_id";
        }
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting project tree " + (isBackground ? "in background..." : "in main thread..."));
        // Each placeholder is replaced only once with replaceFirst, because the token occurs once
        // in the query text.
        HashMap folderEntryMap = loadMap((short) 1001,
                "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "9"));
        // The self join gives one row per folder and child pair, and the left join keeps leaf
        // folders with a null child id.
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
        HashMap projectFolderMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, table_project.project_id, project_name FROM table_project, table_folder WHERE table_project.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", projectSortClause));
        HashMap projectNameMap = loadMap((short) 1001, "SELECT project_id, project_name FROM table_project");
        HashMap unscheduledFolderMap = loadMap((short) 1002,
                "SELECT project_id, folder_id FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY project_id, folder_name".replaceFirst("#root_folder_id#", "10"));
        // Only export mode keeps sprints with status 30; the interactive tree filters them out in
        // SQL, so both branches must keep the same column list.
        HashMap sessionFolderMap = isExport ? loadMap((short) 1003,
                "SELECT table_project.project_id, table_project.project_name, sprint_id, sprint_name FROM table_sprint, table_project WHERE table_sprint.project_id=table_project.project_id #sort_clause#".replaceFirst("#sort_clause#", sessionSortClause))
                : loadMap((short) 1003,
                        "SELECT table_project.project_id, table_project.project_name, sprint_id, sprint_name FROM table_sprint, table_project WHERE table_sprint.project_id=table_project.project_id AND table_sprint.status!=30 #sort_clause#".replaceFirst("#sort_clause#", sessionSortClause));
        HashMap sessionNameMap = loadMap((short) 1063,
                "SELECT sprint_id, sprint_name, status FROM table_sprint");
        // When not on demand, the derived table keeps only tasks with no row in table_sprint_task,
        // so tasks already placed in a sprint do not show up again under their folder.
        HashMap taskFolderMap = onDemand ? loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, task_id, task_name FROM table_task, table_folder WHERE table_task.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", taskSortClause))
                : loadMap((short) 1003,
                        "SELECT table_folder.folder_id, table_folder.folder_name, table_task.task_id, task_name FROM table_task, table_folder,     (     SELECT table_task.task_id     FROM table_task LEFT JOIN table_sprint_task     ON table_task.task_id=table_sprint_task.task_id     WHERE table_sprint_task.task_id IS NULL     ) tmp WHERE table_folder.folder_id=table_task.folder_id AND table_task.task_id=tmp.task_id #sort_clause#".replaceFirst("#sort_clause#", taskSortClause));
        // The subquery counts the sprints each task belongs to, giving one count per task row.
        HashMap taskInfoMap = loadMap((short) 1064,
                "SELECT task_id, task_name, estimated,       (       SELECT COUNT(*)        FROM table_sprint_task        WHERE task_id=t1.task_id       ) FROM table_task t1");
        addProjectRoots(folderEntryMap, tableFolderMap, projectFolderMap, projectNameMap, unscheduledFolderMap, sessionFolderMap, sessionNameMap, taskFolderMap, taskInfoMap, AppContext.projectTreeModel);

        DatabaseSetup.setStudioVisible(false);
    }


    /**
     * Loads the same maps the test tree uses, filtered to the given time tag, and hands them to
     * ReportExporter; the returned file is whatever the exporter produces.
     */
    public File exportTestReport(File file, NodeInfo2 nodeInfo, CLocalization loc, String currentTimeTagId) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getTestExcelReport()...");
        String testSortClause = "ORDER BY folder_id, test_name";
        // This must match the ordering used by buildTestTree so the exported report lists tests in
        // the same order as the tree.
        if (AppContext.blockedStatusCode == 1)
            testSortClause = "ORDER BY folder_id, test_id";
        // get environment root folders
        HashMap categoryFolderMap = loadMap((short) 1001,
                "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
        HashMap categoryEntryMap = loadMap((short) 1002,
                "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));

        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        //load test nodes
        HashMap testNameMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", testSortClause));

        // replaceAll is used for the tag id; currentTimeTagId is inserted as raw SQL text, so it
        // must be a plain numeric id.
        HashMap testCaseMap = loadMap((short) 1071,
                "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", currentTimeTagId));

        HashMap subTestMap = loadMap((short) 1003,
                "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id ORDER BY test_id");

        // Every case row is loaded without a filter; the exporter picks out the cases of the
        // selected node.
        HashMap testDetailMap = loadMap((short) 1083, "SELECT case_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, locked FROM table_case");

        File f = ReportExporter.exportTestReport(file, nodeInfo, loc, currentTimeTagId, categoryFolderMap, categoryEntryMap,
                tableFolderMap, testNameMap, testCaseMap, subTestMap, testDetailMap);

        return f;
    }


    /**
     * Exports the manual testing report of the given node, with its tests in execution order.
     */
    public File exportTestManualReport(File file, NodeInfo2 toleranceAwareNodeInfo, CLocalization loc, String currentTimeTagId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getTestManualTestingExcelReport()...");
        HashMap testNameMap = loadMap((short) 1071,
                "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", currentTimeTagId));
        HashMap testCaseMap = loadMap((short) 1003,
                "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id ORDER BY test_id");
        HashMap testDetailMap = loadMap((short) 1083, "SELECT case_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, locked FROM table_case");
        // order of the tests for the selected node
        Vector campaignIds = new Vector();
        // The selected node's id is sent as a one-element list, because the ordered-tests request
        // takes a list of campaign ids.
        campaignIds.add(Integer.valueOf(toleranceAwareNodeInfo.getId()));
        // The server returns the test order as XML; every //object node contributes one integer
        // id, and this list drives the row order of the manual report.
        Vector orderedIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestOrderXml("" + campaignIds.get(0))), "//object"));
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "ordered tests: " + orderedIds);

        return ReportExporter.exportManualExecutionReport(file, toleranceAwareNodeInfo, loc, currentTimeTagId, orderedIds, testNameMap, testCaseMap, testDetailMap);
    }

    public void reloadTestTree() {
        loadTestTree(false);
    }


    public void loadTestTree(boolean isBackground) {
        buildTestTree(isBackground, true);
    }

    /**
     * Rebuilds the main test tree under AppContext.testTreeModel; loadActiveDefects controls whether
     * the test-to-defect relation is queried per connector.
     */
    public void buildTestTree(boolean isBackground, boolean loadActiveDefects) {
        // The busy indicator is shown only for foreground loads in grid mode, and it is hidden
        // under the same grid condition, so a background load never hides an indicator it did not
        // show.
        if ((!isBackground) && (AppContext.showGrid))
            DatabaseSetup.setStudioVisible(true);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getTestTree()...");
        // The run and build indexes are reset here because addProjectTree fills them again while
        // it attaches nodes.
        AppContext.testNodeIndex = new Hashtable();
        AppContext.testSearchIndex = new Hashtable();
        // The root uses type 7 and is registered with addNode under the same code before the
        // children are added.
        AppContext.testTreeModel = new FilterableTreeNode(new TestNode((short) 1, 7, AppContext.localization.getTerm("element.root")));
        addNode((short) 7, AppContext.testTreeModel);

        String testSortClause = "ORDER BY folder_id, test_name";
        // Same rule as the project tree: a flag value of 1 switches test ordering within a folder
        // from name to id.
        if (AppContext.blockedStatusCode == 1)
            testSortClause = "ORDER BY folder_id, test_id";
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting test tree " + (isBackground ? "in background..." : "in main thread..."));
        HashMap categoryFolderMap = loadMap((short) 1001,
                "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
        HashMap categoryEntryMap = loadMap((short) 1002,
                "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));

        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        //load test nodes
        HashMap testNameMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", testSortClause));

        HashMap latestResults = loadMap((short) 1071,
                "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + AppContext.currentTimetagId));
        HashMap testBooleanAttributes = loadMap((short) 1072,
                "SELECT test_id, attr_boolean_name, test_attr_boolean_value, dynamic FROM table_attr_boolean, table_test_attr_boolean WHERE table_attr_boolean.attr_boolean_id=table_test_attr_boolean.attr_boolean_id ORDER BY test_id, attr_boolean_name");
        HashMap testStringAttributes = loadMap((short) 1073,
                "SELECT test_id, attr_string_name, test_attr_string_value, dynamic FROM table_attr_string, table_test_attr_string WHERE table_attr_string.attr_string_id=table_test_attr_string.attr_string_id ORDER BY test_id, attr_string_name");
        HashMap testIntegerAttributes = loadMap((short) 1074,
                "SELECT test_id, attr_integer_name, test_attr_integer_value, dynamic FROM table_attr_integer, table_test_attr_integer WHERE table_attr_integer.attr_integer_id=table_test_attr_integer.attr_integer_id ORDER BY test_id, attr_integer_name");

        // load test <-> defect relation (one for each connector)
        HashMap[] connectorTestDefectRelation = new HashMap[AppContext.bugTrackingConfigBackup.nbConnectors];
        // When defects are not requested, the array keeps its length but every slot stays null, so
        // addProjectTree must accept null entries per connector.
        if (loadActiveDefects) {
            // The bound is read on every pass; if the connector count changed after the array was
            // sized, the index would leave the array.
            for (int i = 0; i < (AppContext.bugTrackingConfigBackup.nbConnectors); i++) {
                connectorTestDefectRelation[i] = loadMap(
                        (short) 1002,
                        "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#conn_index#", "" + i));
            }
        }

        // Case counts are loaded before the tree is built, so the nodes created by addProjectTree
        // can read them.
        loadTestCaseCounts();
        // A null case-name map and a null detail map select the unfiltered layout, in which test
        // cases are not attached.
        addProjectTree(categoryFolderMap, categoryEntryMap, tableFolderMap, testNameMap, latestResults, testBooleanAttributes, testStringAttributes, testIntegerAttributes, null, null, connectorTestDefectRelation, AppContext.testTreeModel);

        if (AppContext.showGrid)
            DatabaseSetup.setStudioVisible(false);
    }

    /**
     * Builds a detached tree that holds only the given tests and cases for one session;
     * AppContext.testTreeModel is not replaced.
     */
    public FilterableTreeNode buildFilteredTestTree(Vector testIds, Vector caseIds, String currentTimeTagId) {
        DatabaseSetup.setStudioVisible(true);
        // The filtered tree gets its own root, but it still clears the shared run and build
        // indexes, so the main test tree's lookups are lost until it is reloaded.
        FilterableTreeNode filteredTestTree = new FilterableTreeNode(new TestNode((short) 1, 0, AppContext.localization.getTerm("element.root")));
        AppContext.testNodeIndex = new Hashtable();
        AppContext.testSearchIndex = new Hashtable();

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting test tree in main thread...");
        HashMap categoryFolderMap = loadMap((short) 1001,
                "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
        HashMap categoryEntryMap = loadMap((short) 1002,
                "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));

        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        //load test nodes
        HashMap testNameMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, test_name"));

        String qry = "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + AppContext.currentTimetagId);


        HashMap latestResults = loadMap((short) 1071,
                qry);
        HashMap testBooleanAttributes = loadMap((short) 1072,
                "SELECT test_id, attr_boolean_name, test_attr_boolean_value, dynamic FROM table_attr_boolean, table_test_attr_boolean WHERE table_attr_boolean.attr_boolean_id=table_test_attr_boolean.attr_boolean_id ORDER BY test_id, attr_boolean_name");
        HashMap testStringAttributes = loadMap((short) 1073,
                "SELECT test_id, attr_string_name, test_attr_string_value, dynamic FROM table_attr_string, table_test_attr_string WHERE table_attr_string.attr_string_id=table_test_attr_string.attr_string_id ORDER BY test_id, attr_string_name");
        HashMap testIntegerAttributes = loadMap((short) 1074,
                "SELECT test_id, attr_integer_name, test_attr_integer_value, dynamic FROM table_attr_integer, table_test_attr_integer WHERE table_attr_integer.attr_integer_id=table_test_attr_integer.attr_integer_id ORDER BY test_id, attr_integer_name");

        // Both id filters are ANDed, so a case is listed only if its test is in testIds and its
        // own id is in caseIds; an empty vector on either side filters everything out.
        HashMap testCaseNameMap = loadMap((short) 1003,
                "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id AND (#test_ids#) AND (#testcase_ids#) ORDER BY test_id, testcase_index ".replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIds, "table_test.test_id")).replaceFirst("#testcase_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, caseIds, "case_id")));
        HashMap testDetailMap = loadMap((short) 1083,
                "SELECT case_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, locked FROM table_case WHERE (#test_ids#) AND (#testcase_ids#);".replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIds, "test_id")).replaceFirst("#testcase_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, caseIds, "case_id")));

        HashMap[] connectorTestDefectRelation = new HashMap[AppContext.bugTrackingConfigBackup.nbConnectors];
        for (int i = 0; i < (AppContext.bugTrackingConfigBackup.nbConnectors); i++) {
            // Unlike the full tree, this relation is narrowed to the given session and test ids,
            // and it is always loaded, whatever the defect flag.
            connectorTestDefectRelation[i] = loadMap(
                    (short) 1002,
                    "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND campaign_session_id = #campaign_session_id# AND #test_ids# AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#campaign_session_id#", currentTimeTagId).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIds, "test_id")).replaceFirst("#conn_index#", "" + i));
        }

        loadTestCaseCounts();
        addProjectTree(categoryFolderMap, categoryEntryMap, tableFolderMap, testNameMap, latestResults, testBooleanAttributes, testStringAttributes, testIntegerAttributes, testCaseNameMap, testDetailMap, connectorTestDefectRelation, filteredTestTree);
        DatabaseSetup.setStudioVisible(false);
        return filteredTestTree;
    }

    /**
     * Returns the ids of the tests under folderId, subfolders included, using the parent-child
     * folder map to walk the hierarchy.
     */
    public Vector getTestIdsByFolder(int folderId) {
        DatabaseSetup.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, test_name");


        HashMap testFolderMap = loadMap((short) 1003, qry);

        Vector result = new Vector();
        collectFolderIds(tableFolderMap, testFolderMap, folderId, result);
        DatabaseSetup.setStudioVisible(false);
        return result;
    }

    /**
     * Returns the test ids of every campaign under folderId. A test that appears in two campaigns
     * is added once for each campaign.
     */
    public Vector getCampaignTestIdsByFolder(int folderId) {
        DatabaseSetup.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");


        HashMap campaignFolderMap = loadMap((short) 1003, qry);

        qry = "SELECT table_camp.campaign_id, table_camp.campaign_name, test_id FROM table_camp, table_test_camp WHERE table_camp.campaign_id=table_test_camp.campaign_id ORDER BY campaign_id";

        HashMap campaignTestMap = loadMap((short) 1003, qry);
        Vector result = new Vector();
        collectCampaignTestIds(tableFolderMap, campaignFolderMap, campaignTestMap, folderId, result);
        DatabaseSetup.setStudioVisible(false);
        return result;
    }


    /**
     * Collects the test case ids of the campaigns under the given folder.
     */
    public Vector getCampaignCaseIdsByFolder(int folderId) {
        DatabaseSetup.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");


        HashMap campaignFolderMap = loadMap((short) 1003, qry);

        // DISTINCT removes duplicate case rows per campaign that the joins produce, but the same
        // case can still be added through two campaigns.
        qry = "SELECT DISTINCT table_camp.campaign_id, table_camp.campaign_name, case_id FROM table_camp, table_test_camp, table_case WHERE table_camp.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id ORDER BY campaign_id";

        HashMap campaignTestMap = loadMap((short) 1003, qry);
        Vector result = new Vector();
        // The same collector serves tests and cases, because this map has the same campaign, name,
        // id column shape as the test version.
        collectCampaignTestIds(tableFolderMap, campaignFolderMap, campaignTestMap, folderId, result);
        DatabaseSetup.setStudioVisible(false);
        return result;
    }

    /**
     * Appends asset tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderAssets
     *            asset IDs inside all folder nodes
     * @param folderReusableTestcases
     *            reusable testcase IDs inside all folder nodes
     * @param assets
     *            asset data
     * @param reusableTestcases
     *            reusable testcase data
     * @param projectTree
     *            project tree root node to add the asset tree to
     */
    private void addAssetRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderAssets, HashMap folderReusableTestcases, HashMap assets,
            HashMap reusableTestcases, FilterableTreeNode projectTree)
            {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer assetRootKey = (Integer) it.next();
            int assetRootKeyValue = assetRootKey.intValue();
            // Keys of 1 or less are skipped, and so is the key 13, which is never shown as an
            // asset root.
            if (assetRootKeyValue <= 1) {
                continue;
            }
            if (assetRootKeyValue == 13) {
                continue;
            }

            // Without full access only folders in the accessible set are shown; a hidden folder
            // also hides everything below it, because its subtree is never visited.
            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(assetRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder1 = (CNameAndIdArrayDescriptor) foldersTree.get(assetRootKeyValue);
            // A root ID with no folder data is skipped instead of producing an unnamed node.
            if (rootFolder1 == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder1);

            FilterableTreeNode rootFolder1Node = new FilterableTreeNode(new AssetElement((short) 3, assetRootKeyValue,
                    rootFolder1.name));
            projectTree.add(rootFolder1Node);

            // Every node added to the tree is registered under the same type code so it can be
            // found by key later.
            addNode((short) 12, rootFolder1Node);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addAssetFolderContents(foldersTree, folderAssets, folderReusableTestcases, assets, reusableTestcases, assetRootKeyValue, rootFolder1,
                    rootFolder1Node);
        }
    }

    /**
     * Recursively processes an asset folder and all its subfolders, adding all assets and reusable testcases found as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderAssets
     *            asset IDs inside all folder nodes
     * @param folderReusableTestcases
     *            reusable testcase IDs inside all folder nodes
     * @param assets
     *            asset data
     * @param reusableTestcases
     *            reusable testcase data
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addAssetFolderContents(HashMap foldersTree, HashMap folderAssets, HashMap folderReusableTestcases, HashMap assets,
            HashMap reusableTestcases, int folderKey, CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        // Subfolders are attached before this folder's own items, so folders appear first under
        // each node.
        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int subfolder = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(subfolder)) {
                    continue;
                }

                int subfolderId = subfolder;
                // The subfolder's data is read for its name without a null check, so every
                // accessible subfolder ID is expected to be present in the folder map.
                CNameAndIdArrayDescriptor subfolderData = (CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(subfolderId));
                FilterableTreeNode subfolderNode = new FilterableTreeNode(
                        new AssetElement((short) 3, subfolderId, subfolderData.name));
                rootFolderNode.add(subfolderNode);

                addNode((short) 12, subfolderNode);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(subfolderId);
                // The subfolder node is still kept when it has no folder data; only the recursion
                // is skipped.
                if (l != null) {
                    addAssetFolderContents(foldersTree, folderAssets, folderReusableTestcases, assets, reusableTestcases, subfolderId, l, subfolderNode);
                }
            }
        }

        // directly attach assets that are contained in this folder
        CNameAndIdArrayDescriptor assetIds = (CNameAndIdArrayDescriptor) folderAssets.get(folderKey);
        if (assetIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + assetIds);
            // An entry that is present is expected to carry a non-null ID list; only a missing
            // entry is skipped.
            for (Iterator it = assetIds.idArray.iterator(); it.hasNext();) {
                int assetOrReusableBugId = ((Integer) it.next()).intValue();

                AssetData assetData = (AssetData) assets.get(Integer.valueOf(assetOrReusableBugId));
                // Items whose data is missing are logged and left out, so one bad ID does not stop
                // the rest of the folder.
                if (assetData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing asset data " +  assetOrReusableBugId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         asset: " + assetData);
                FilterableTreeNode assetNode = new FilterableTreeNode(new AssetElement((short) 37, assetOrReusableBugId, assetData.name,
                        assetData.type, 1));
                rootFolderNode.add(assetNode);

                addNode((short) 12, assetNode);
            }
        }

        // directly attach reusable testcases that are contained in this folder
        CNameAndIdArrayDescriptor reusableTestcaseIds = (CNameAndIdArrayDescriptor) folderReusableTestcases.get(folderKey);
        if (reusableTestcaseIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + reusableTestcaseIds);
            for (Iterator it = reusableTestcaseIds.idArray.iterator(); it.hasNext();) {
                int reusableTestcaseId = ((Integer) it.next()).intValue();

                ReusableTestcaseData reusableTestcaseData = (ReusableTestcaseData) reusableTestcases.get(Integer.valueOf(reusableTestcaseId));
                if (reusableTestcaseData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing reusable testcase data " + reusableTestcaseId);
                    continue;
                }
                FilterableTreeNode reusableTestcaseNode = new FilterableTreeNode(
                        new AssetElement((short) 38, reusableTestcaseId, reusableTestcaseData.name));
                rootFolderNode.add(reusableTestcaseNode);

                addNode((short) 12, reusableTestcaseNode);
            }
        }
    }

    /**
     * Appends document tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderDocuments
     *            document IDs inside all folder nodes
     * @param documents
     *            document data
     * @param projectTree
     *            project tree root node to add the document tree to
     */
    private void addDocumentRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderDocuments, HashMap documents, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer documentRootKey = (Integer) it.next();
            int documentRootKeyValue = documentRootKey.intValue();
            // Same root filter as for assets, except that the skipped key here is 11.
            if (documentRootKeyValue <= 1) {
                continue;
            }
            if (documentRootKeyValue == 11) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(documentRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(documentRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new DocumentNodeData((short) 3, documentRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            addNode((short) 10, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addDocumentFolderContents(foldersTree, folderDocuments, documents, documentRootKeyValue, rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a document folder and all its subfolders, adding all documents found as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderDocuments
     *            document IDs inside all folder nodes
     * @param documents
     *            all documents
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addDocumentFolderContents(HashMap foldersTree, HashMap folderDocuments, HashMap documents, int folderKey,
            CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int i = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(i)) {
                    continue;
                }

                int subfolder = i;
                CNameAndIdArrayDescriptor subfolderData = (CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(subfolder));
                FilterableTreeNode subfolderNode = new FilterableTreeNode(
                        new DocumentNodeData((short) 3, subfolder, subfolderData.name));
                rootFolderNode.add(subfolderNode);

                addNode((short) 10, subfolderNode);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(subfolder);
                if (l != null) {
                    addDocumentFolderContents(foldersTree, folderDocuments, documents, subfolder, l, subfolderNode);
                }
            }
        }

        // directly attach documents that are contained in this folder
        CNameAndIdArrayDescriptor docIds = (CNameAndIdArrayDescriptor) folderDocuments.get(Integer.valueOf(folderKey));
        if (docIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + docIds);
            for (Iterator it = docIds.idArray.iterator(); it.hasNext();) {
                int documentId = ((Integer) it.next()).intValue();

                FreezeStatusDescriptor documentData = (FreezeStatusDescriptor) documents.get(Integer.valueOf(documentId));
                if (documentData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing document data " + documentId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         document: " + documentData);
                // Document nodes carry the lock flag, number and freeze status, so the tree can
                // show them without another lookup.
                FilterableTreeNode documentNode = new FilterableTreeNode(new DocumentNodeData((short) 30, documentId,
                        documentData.name, documentData.locked, documentData.number, 1, documentData.freezeStatus));
                rootFolderNode.add(documentNode);

                addNode((short) 10, documentNode);
            }
        }
    }

    /**
     * Appends requirement tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderRequirements
     *            requirement IDs inside all folder nodes
     * @param requirements
     *            requirement data
     * @param allRequirementSpecs
     *            IDs of the specifications covering each requirement
     * @param projectTree
     *            project tree root node to add the requirement tree to
     */
    private void addRequirementRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderRequirements, HashMap requirements,
            HashMap allRequirementSpecs, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer requirementRootKey = (Integer) it.next();
            int requirementRootKeyValue = requirementRootKey.intValue();
            if (requirementRootKeyValue <= 1) {
                continue;
            }
            // Same root filter, except that the skipped key here is 3.
            if (requirementRootKeyValue == 3) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(requirementRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new RequirementNode((short) 3, requirementRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            addNode((short) 4, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addRequirementFolderContents(foldersTree, folderRequirements, requirements, allRequirementSpecs, requirementRootKeyValue,
                    rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a requirement folder and adds all its subfolder and requirements as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param requirementIds
     *            ID to of requirements in every folder
     * @param requirements
     *            all available requirements data
     * @param allRequirementSpecs
     *            IDs of the specifications covering each requirement in the input requirements
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addRequirementFolderContents(HashMap foldersTree, HashMap requirementIds, HashMap requirements,
            HashMap allRequirementSpecs, int folderKey, CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int requirementFolderKey = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementFolderKey)) {
                    continue;
                }

                FilterableTreeNode newSubfolder = new FilterableTreeNode(new RequirementNode((short) 3, requirementFolderKey,
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(requirementFolderKey))).name));
                rootFolderNode.add(newSubfolder);

                addNode((short) 4, newSubfolder);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(requirementFolderKey);
                if (l != null) {
                    addRequirementFolderContents(foldersTree, requirementIds, requirements, allRequirementSpecs, requirementFolderKey, //
                            l, newSubfolder);
                }
            }
        }

        CNameAndIdArrayDescriptor requirementIds2 = (CNameAndIdArrayDescriptor) requirementIds.get(folderKey);

        if (requirementIds2 != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + requirementIds2);
            for (Iterator it = requirementIds2.idArray.iterator(); it.hasNext();) {
                int requirementId = ((Integer) it.next()).intValue();
                // lookup requirement data for folder requirement ID
                RequirementData reqData = (RequirementData) requirements.get(Integer.valueOf(requirementId));
                if (reqData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing requirement data "
                            +  requirementId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         requirement: " + reqData);
                // lookup requirement specs IDs for folder requirement ID
                CIdArrayDescriptor reqSpecsIds = (CIdArrayDescriptor) allRequirementSpecs.get(Integer.valueOf(requirementId));
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         specifications: " + reqSpecsIds);

                // the parent id slot holds the risk, which the filter's risk rule reads
                RequirementNode requirementNode = new RequirementNode((short) 4, requirementId, reqData.name, reqData.status, reqData.priority,
                        reqData.coverage, reqData.risk, reqSpecsIds == null ? new ArrayList() : reqSpecsIds.idArray, reqData.freezeStatus);
                requirementNode.setRisk(reqData.risk);
                // Coverage is computed before the node is wrapped and registered, so the
                // registered node already carries it.
                computeCoverage(requirementNode);

                // compute data for pie chart; if neither of the statistics directly below is enabled, then don't waste time on computing the statistics
                if (AppSettings.applicationConfigBackup.statisticsRequirementsOnRootNodeEnabled
                        || AppSettings.applicationConfigBackup.statisticsRequirementsOnFolderNodesEnabled) {
                    // this is for status
                    int[] statusAsInt = new int[SizeConstants.SMALL_SIZES.length];
                    // Each statistics array is a one-hot count: the slot matching the status gets
                    // 1 and all others stay 0. A status not found in the table leaves the whole
                    // array at 0 rather than throwing.
                    int statusIndexOf = Arrays.asList(SizeConstants.SMALL_SIZES).indexOf(reqData.status);
                    if (statusIndexOf >= 0) {
                        statusAsInt[statusIndexOf] = 1;
                    }
                    requirementNode.setStatusCounts(statusAsInt);
                    // this is for priority
                    int[] priorityAsInt = new int[SizeConstants.MEDIUM_SIZES.length];
                    int priorityIndexOf = Arrays.asList(SizeConstants.MEDIUM_SIZES).indexOf(reqData.priority);
                    if (priorityIndexOf >= 0) {
                        priorityAsInt[priorityIndexOf] = 1;
                    }
                    requirementNode.setPriorityCounts(priorityAsInt);

                    // this is for requirement type
                    int[] typeAsInt = new int[SizeConstants.LARGE_SIZES.length];
                    // The type ID is converted first, so the lookup compares type values and not
                    // raw IDs.
                    int typeIndexOf = Arrays.asList(SizeConstants.LARGE_SIZES).indexOf(

                    RequirementTypeUtils.toTypeValue((int) reqData.typeId)

                    );
                    if (typeIndexOf >= 0) {
                        typeAsInt[typeIndexOf] = 1;
                    }
                    requirementNode.setTypeCounts(typeAsInt);

                }

                FilterableTreeNode requirementFolderNode = new FilterableTreeNode(requirementNode);
                rootFolderNode.add(requirementFolderNode);
                addNode((short) 4, requirementFolderNode);
            }
        }
    }

    /**
     * Appends specification tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderSpecifications
     *            specification IDs inside all folder nodes
     * @param specifications
     *            specification data
     * @param specificationTestsMapping
     *            testcase IDs covering a given specification ID
     * @param projectTree
     *            project tree root node to add the specification tree to
     */
    private void addSpecificationRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderSpecifications, HashMap specifications,
            HashMap specificationTestsMapping, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer requirementRootKey = (Integer) it.next();
            int requirementRootKeyValue = requirementRootKey.intValue();
            if (requirementRootKeyValue <= 1) {
                continue;
            }
            // Same root filter, except that the skipped key here is 4.
            if (requirementRootKeyValue == 4) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(requirementRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new SpecificationNode((short) 3, requirementRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            addNode((short) 5, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addSpecificationFolderContents(foldersTree, folderSpecifications, specifications, specificationTestsMapping, requirementRootKeyValue,
                    rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a specification folder and adds all its subfolder and specifications as nodes to a
     * folder tree node. The covering tests are used to compute the coverage of each specification.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param requirementIds
     *            IDs of specifications for each folder
     * @param specifications
     *            all available specification data
     * @param reqTestsMapping
     *            IDs of the testcases covering each specification
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addSpecificationFolderContents(HashMap foldersTree, HashMap requirementIds, HashMap specifications,
            HashMap reqTestsMapping, int folderKey, CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int requirementFolderKey = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementFolderKey)) {
                    continue;
                }

                FilterableTreeNode requirementNewSubfolder = new FilterableTreeNode(new SpecificationNode((short) 3, //
                        requirementFolderKey, //
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(requirementFolderKey))).name));
                rootFolderNode.add(requirementNewSubfolder);

                addNode((short) 5, requirementNewSubfolder);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(requirementFolderKey);
                if (l != null) {
                    addSpecificationFolderContents(foldersTree, requirementIds, specifications, reqTestsMapping, //
                            requirementFolderKey, l, requirementNewSubfolder);
                }
            }
        }

        CNameAndIdArrayDescriptor reqIds = (CNameAndIdArrayDescriptor) requirementIds.get(folderKey);

        if (reqIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + reqIds);
            for (Iterator it = reqIds.idArray.iterator(); it.hasNext();) {
                int specificationId = ((Integer) it.next()).intValue();
                // lookup specification data for folder specification ID
                SpecificationData specData = (SpecificationData) specifications.get(Integer.valueOf(specificationId));
                if (specData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing specification data " +  specificationId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         specification: " + specData);
                // lookup with folder specification ID
                CIdArrayDescriptor specTestMapping = (CIdArrayDescriptor) reqTestsMapping.get(Integer.valueOf(specificationId));
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         tests: " + specTestMapping);

                SpecificationNode specificationNode = new SpecificationNode((short) 5, specificationId, specData.name, specData.status,
                        specData.priority, specData.coverage, specTestMapping == null ? new ArrayList() : specTestMapping.idArray, specData.freezeStatus);

                // compute coverage and related attributes
                specificationNode.setItemCount(1);
                // The test count is the number of covering test IDs, or 0 when the mapping has
                // none, since an empty list is used in that case.
                specificationNode.setTestCount(specificationNode.getTestIds().size());

                if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                    // Without test status and executability, the total weight is the priority
                    // weight alone and the earned weight is the specification weight scaled by it;
                    // the coverage is written back unchanged.
                    specificationNode.setTotalWeight((long) ReportStatusPriority.getPriorityCoverageWeight(specData.priority));
                    specificationNode.setEarnedWeight((double) specData.coverage * ReportStatusPriority.getPriorityCoverageWeight(specData.priority));
                    // The coverage value is set back to itself so any side effects of the setter
                    // still apply on this path.
                    specificationNode.setCoverage(specificationNode.coverage);
                } else {
                    Hashtable testMap = AppSettings.getTestNodeIndex();
                    double earnedScore = 0.0;
                    long totalScore = 0;
                    for (Iterator it2 = specificationNode.getTestIds().iterator(); it2.hasNext();) {
                        int testcaseId = ((Integer) it2.next()).intValue();
                        // Without a node table no test can be looked up, so the total stays 0 and
                        // the coverage is not changed.
                        if (testMap != null) {
                            final FilterableTreeNode testNode = (FilterableTreeNode) testMap.get(NodeInfo2.uniqueIdFor((short) 6, testcaseId));
                            // Tests not yet registered in the node table are left out of both
                            // scores instead of counting as zero coverage.
                            if (testNode != null) {
                                TestNode testData = (TestNode) testNode.getUserObject();
                                int coverageRank = TestStatusUtils.getCoveragePercent(testData.getStatus());
                                int executabilityRank = TestStatusUtils.normalizeStatus(testData.getExecutability());
                                // Integer division: coverage rank 75 and executability rank 50
                                // give 62, not 62.5, so the half point is dropped before
                                // weighting.
                                int testCoverage = (coverageRank + executabilityRank) / 2;
                                totalScore += (long) TestStatusUtils.nextLevel(testData.getPriority());
                                // Each found test adds its confidence to the total and weight
                                // times confidence times rank over 100 to the earned score. With
                                // weight 100, confidence 2 and rank 60 this adds 2 to the total
                                // and 120 to the earned score.
                                earnedScore += (double) specData.coverage * (TestStatusUtils.nextLevel(testData.getPriority()) * testCoverage) / 100.0;
                            }
                        }
                    }
                    specificationNode.setTotalWeight(totalScore);
                    specificationNode.setEarnedWeight(earnedScore);
                    if (totalScore > 0) {
                        // The coverage stays a weighted average on the same scale as the per-test
                        // rank: earned score 240 over total confidence 4 gives 60. When no listed
                        // test is found in the node table, total is 0 and the coverage set at
                        // construction is kept, avoiding a division by zero.
                        specificationNode.setCoverage((short) (int) Math.round(earnedScore / totalScore));
                    }
                }

                // The coverage sum starts from this leaf's own value so that folder nodes can add
                // up their children.
                specificationNode.setCoverageSum((long) specificationNode.getCoverageValue());

                if (AppSettings.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled || AppSettings.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled) {
                    // this is for status
                    int[] statusAsInt = new int[PriorityLevels.defaultLevels.length];
                    // Same one-hot scheme as for requirements; unknown status or priority values
                    // leave the arrays all zero.
                    int statusIndexOf = Arrays.asList(PriorityLevels.defaultLevels).indexOf(specData.status);
                    if (statusIndexOf >= 0) {
                        statusAsInt[statusIndexOf] = 1;
                    }
                    specificationNode.setStatusStatistics(statusAsInt);
                    // this is for priority
                    int[] priorityAsInt = new int[PriorityLevels.fallbackLevels.length];
                    int priorityIndexOf = Arrays.asList(PriorityLevels.fallbackLevels).indexOf(specData.priority);
                    if (priorityIndexOf >= 0) {
                        priorityAsInt[priorityIndexOf] = 1;
                    }
                    specificationNode.setPriorityStatistics(priorityAsInt);
                }

                FilterableTreeNode specificationFolderNode = new FilterableTreeNode(specificationNode);
                rootFolderNode.add(specificationFolderNode);
                addNode((short) 5, specificationFolderNode);
            }
        }
    }

    /**
     * Appends project tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderProjects
     *            project IDs inside all folder nodes
     * @param projects
     *            project data
     * @param projectList
     *            root folder IDs of each project
     * @param projectSprintList
     *            all sprints available under a project
     * @param sprintTree
     *            sprint data
     * @param projectRoots
     *            passed on to the project root folders
     * @param projectRootFolders
     *            passed on to the project root folders
     * @param projectTree
     *            project tree root node to add the project tree to
     */
    private void addProjectRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderProjects, HashMap projects, HashMap projectList,
            HashMap projectSprintList, HashMap sprintTree, HashMap projectRoots, HashMap projectRootFolders, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer projectRootKey = (Integer) it.next();
            int projectRootKeyValue = projectRootKey.intValue();
            if (projectRootKeyValue <= 1) {
                continue;
            }
            // Same root filter, except that the skipped key here is 9.
            if (projectRootKeyValue == 9) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(projectRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(projectRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            // The name is read from the map again; it is the same entry already checked as not
            // null above.
            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new SpecNode((short) 3, //
                    projectRootKeyValue, // 
                    ((CNameAndIdArrayDescriptor) foldersTree.get(projectRootKeyValue)).name));

            projectTree.add(rootFolderNode);

            addNode((short) 6, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addProjectFolderContents(foldersTree, folderProjects, projects, projectList, projectSprintList, sprintTree, projectRoots,
                    projectRootFolders, projectRootKeyValue, rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a project folder and adds all its subfolder and projects as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderProjects
     *            project IDs inside all folder nodes
     * @param projects
     *            project data
     * @param projectList
     *            root folder IDs of each project
     * @param projectSprintList
     *            all sprints available under a project
     * @param sprintTree
     *            sprint data
     * @param projectRoots
     *            passed on to the project root folders
     * @param projectRootFolders
     *            passed on to the project root folders
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addProjectFolderContents(HashMap foldersTree, HashMap folderProjects, HashMap projects, HashMap projectList,
            HashMap projectSprintList, HashMap sprintTree, HashMap projectRoots, HashMap projectRootFolders, int folderKey, CNameAndIdArrayDescriptor rootFolder,
            FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int projectFolderKey = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(projectFolderKey)) {
                    continue;
                }

                FilterableTreeNode newSubfolder = new FilterableTreeNode(new SpecNode((short) 3, projectFolderKey,
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(projectFolderKey))).name));
                rootFolderNode.add(newSubfolder);

                addNode((short) 6, newSubfolder);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(projectFolderKey);
                if (l != null) {
                    addProjectFolderContents(foldersTree, folderProjects, projects, projectList, projectSprintList, sprintTree, projectRoots,
                            projectRootFolders, projectFolderKey, l, newSubfolder);
                }
            }
        }

        // directly attach projects that are contained in this folder
        CNameAndIdArrayDescriptor rands = (CNameAndIdArrayDescriptor) folderProjects.get(folderKey);

        if (rands != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + rands);
            for (Iterator it = rands.idArray.iterator(); it.hasNext();) {
                int projectId = ((Integer) it.next()).intValue();
                // Projects whose data is missing are logged and skipped, together with their root
                // folders and sprints.
                CNameDescriptor pd = (CNameDescriptor) projects.get(projectId);
                if (pd == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing project data " + projectId);
                    continue;
                }
                String name = pd.name;
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "            project: " + projectId + " "  + name);
                SpecNode projectNode = new SpecNode((short) 26, projectId, name);
                FilterableTreeNode fprojectNode = new FilterableTreeNode(projectNode);
                rootFolderNode.add(fprojectNode);

                addNode((short) 6, fprojectNode);

                // add root folders
                CIdArrayDescriptor childrenFolders = (CIdArrayDescriptor) projectList.get(projectId);
                if (childrenFolders != null) {
                    for (Iterator it2 = childrenFolders.idArray.iterator(); it2.hasNext();) {

                        int rootFolderKey2 = ((Integer) it2.next()).intValue();
                        // Project root folders are not filtered by access and are read without a
                        // null check, so each listed ID must have folder data.
                        CNameAndIdArrayDescriptor rootFolder2 = (CNameAndIdArrayDescriptor) foldersTree.get(rootFolderKey2);
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "            project root folder: " + rootFolder2);
                        FilterableTreeNode rootFolder2NodeX = new FilterableTreeNode(new SpecNode((short) 29, rootFolderKey2, rootFolder2.name));
                        fprojectNode.add(rootFolder2NodeX);

                        addNode((short) 6, rootFolder2NodeX);

                        // further navigate on this node
                        addFolderTree(foldersTree, projectRoots, projectRootFolders, rootFolderKey2, rootFolder2, rootFolder2NodeX);
                    }
                }

                // This check always passes here, because a null project was already skipped above.
                if (pd != null) {
                    // add sprints
                    CNameAndIdArrayDescriptor rands2 = (CNameAndIdArrayDescriptor) projectSprintList.get(projectId);
                    if (rands2 != null) {
                        for (Iterator it3 = rands2.idArray.iterator(); it3.hasNext();) {
                            // get a sprint from a project
                            int sprintId = ((Integer) it3.next()).intValue();
                            SprintData sd3 = (SprintData) sprintTree.get(sprintId);
                            if (sd3 == null) {
                                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing sprint data " +  sprintId);
                                continue;
                            }
                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "            sprint: " + sd3);
                            FilterableTreeNode sprintNode3 = new FilterableTreeNode(new SpecNode((short) 28, sprintId, sd3.status, sd3.name));
                            fprojectNode.add(sprintNode3);

                            addNode((short) 6, sprintNode3);
                        }
                    }
                }
            }
        }
    }
  }
