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

/** Folder lookups and construction of the dashboard tree. */
public class TreeNotifier implements ImportTask,FolderTreeSupport,DefectQuerySupport,DefectDataSource,IConstants,IConstantsResults
  {
  // ************************** ATTRIBUTES **************************

  public HashMap rootFolders;
  public HashMap campaignNames;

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
      // A parent id that is missing from campaignNames throws a NullPointerException here, and
      // this loop has no catch around it, unlike the lookup of the starting folder above.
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
        result=ServiceLocator.getConfigService().findId("table_folder","folder_name",name,"folder_id_2",""+parent);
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
  BusyIndicator.setStudioVisible(true);
  CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","calling getDashboardTree()...");

  AppContext.testPlanIndex=new Hashtable();
  AppContext.requirementIndex=new Hashtable();

  // The whole dashboard model and both indexes are replaced on each build, so nodes from a
  // previous build do not carry over.
  AppContext.testPlanModel=new FilterableTreeNode(new ProgressNodeData((short)1,17,AppContext.localization.getTerm("element.root")));
  addNode((short)17,AppContext.testPlanModel);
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
  if (node_2.getChildCount()>0) {AppContext.testPlanModel.insert(node_2,c);c++;addNode((short)17,node_2);}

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
  if (node_4.getChildCount()>0) {AppContext.testPlanModel.insert(node_4,c);c++;addNode((short)17,node_4);}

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
  if (node_6.getChildCount()>0) {AppContext.testPlanModel.insert(node_6,c);c++;addNode((short)17,node_6);}

  int c8=0;
  FilterableTreeNode node_8=new FilterableTreeNode(new ProgressNodeData((short)31,400,AppContext.localization.getTerm("dashboard.The_campaign_sessions")));
    {
    FilterableTreeNode node_9=new FilterableTreeNode(new ProgressNodeData((short)32,401,AppContext.localization.getTerm("dashboard.i_must_execute")));
    addSessionNodes(node_9);
    if (node_9.getChildCount()>0) {node_8.insert(node_9,c8);c8++;addNode((short)17,node_9);}
    }
  if (node_8.getChildCount()>0) {AppContext.testPlanModel.insert(node_8,c);c++;addNode((short)17,node_8);}

  int ca=0;
  FilterableTreeNode node_a=new FilterableTreeNode(new ProgressNodeData((short)31,500,AppContext.localization.getTerm("dashboard.The_exploratory_sessions")));
    {
    FilterableTreeNode node_b=new FilterableTreeNode(new ProgressNodeData((short)32,501,AppContext.localization.getTerm("dashboard.i_am_assigned_to")));
    addExecutionNodes(node_b);
    if (node_b.getChildCount()>0) {node_a.insert(node_b,ca);ca++;addNode((short)17,node_b);}
    }
  if (node_a.getChildCount()>0) {AppContext.testPlanModel.insert(node_a,c);c++;addNode((short)17,node_a);}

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
  if (node_c.getChildCount()>0) {AppContext.testPlanModel.insert(node_c,c);c++;addNode((short)17,node_c);}

  // The busy indicator is only hidden when the build finishes normally; an exception earlier in
  // the method leaves it visible.
  BusyIndicator.setStudioVisible(false);
  }

private void addAssignedDefects(FilterableTreeNode parentLevelChildren)
  {
  DefectSummary node;
  FilterableTreeNode childNode;

  // --- defect trackers

  for (int cm=0;cm<AppContext.bugTrackingConfigBackup.nbConnectors;cm++)
    {
    // Only connectors whose selected column is 1 contribute defects; every other value is skipped.
    switch (AppContext.selectedColumns[cm])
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
          // #user_id# placeholder is filled from AppContext.currentVersionNumber.
          HashMap nodeNameById=loadMap((short)1010,"SELECT table_def_int.defect_id, defect_name, status, priority, completion_percentage FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_assigned_to WHERE table_def_int.defect_id=table_def_int_assigned_to.defect_id #condition_current_revision_defint# AND status!=50 AND status!=40 AND assigned_to=#user_id# #sort_clause#"
            .replaceAll("#condition_current_revision_defint#",SqlQueryBuilder.defectDataCondition(""+AppContext.maxRecentItems))
            .replaceFirst("#user_id#",AppContext.currentVersionNumber)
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
    switch (AppContext.selectedColumns[cm])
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
            .replaceAll("#condition_current_revision_defint#",SqlQueryBuilder.defectDataCondition(""+AppContext.maxRecentItems))
            .replaceFirst("#user_id#",AppContext.currentVersionNumber)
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
  TreeNode2 node;
  FilterableTreeNode childNode;
  // Rows with type 0 are left out. Names are filled in afterwards by resolveNames, because the
  // query selects an empty string for the name column.
  Vector unread=loadTreeNodes((short)900,"SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id"
    .replaceFirst("#user_id#",AppContext.currentVersionNumber));
  ServiceLocator.getConfigService().resolveNames(unread,""+AppContext.maxRecentItems,""+AppContext.currentVersionNumber);

  for (Iterator i=unread.iterator();i.hasNext();)
    {
    node=(TreeNode2)i.next();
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
    .replaceFirst("#user_id#",AppContext.currentVersionNumber));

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
    .replaceFirst("#user_id#",AppContext.currentVersionNumber));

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
    .replaceFirst("#user_id#",AppContext.currentVersionNumber));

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
    .replaceFirst("#user_id#",AppContext.currentVersionNumber));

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
  }
