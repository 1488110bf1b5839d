package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This class contains DatabaseInserter methods for all entities.
**/
public class DatabaseInserter implements ImportTask, AttachmentSql
{

   /** Link every defect of an existing test instance to a new test execution.
      @param  testId       test identifier.
      @param  instanceId   test instance identifier.
      @param  execId       new test execution identifier.
      @return  result of the insert; -1 for an unsupported database type.
   **/
   public int copyDefectsToExecution(
      String testId,
      String instanceId,
      String execId
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "copying defects from test " + testId + " instance " + instanceId + " to new test execution " + execId + "...");
     if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "INSERT IGNORE INTO table_test_exec_def (" + 
          "    SELECT defect_id, '#test_exec_id#' AS test_exec_id, conn_index" + 
          "    FROM table_test_exec, table_test_exec_def" + 
          "    WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" + 
          "    AND test_id=#test_id#" + 
          "    AND instance_id=#instance_id# )",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_id#", instanceId},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 2)
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "MERGE INTO table_test_exec_def ttarget USING (" +
          "        SELECT defect_id AS did, '#test_exec_id#' AS teid, conn_index AS iid" +
          "        FROM table_test_exec, table_test_exec_def" +
          "        WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" +
          "        AND test_id=#test_id#" +
          "        AND instance_id=#instance_id#" +
          "        ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id AND tsource.iid = ttarget.conn_index)" +
          " WHEN NOT MATCHED THEN" +
          "    INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, tsource.iid)",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_id#", instanceId},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 3)
     { int nb_errors = 0;
       Vector testIds = new Vector();
       testIds.add(Integer.valueOf(Integer.parseInt(testId)));
       Vector instanceIds = new Vector();
       instanceIds.add(Integer.valueOf(Integer.parseInt(instanceId)));
       for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++)
       { String data = ServiceRegistry.defectManager().getTestInstanceDefects(testIds, instanceIds);
         Document doc = CXmlDocumentFactory.createXMLDoc(data);
         Node defectResultsRoot = doc.getFirstChild();
         Vector defectIds = new Vector();
         NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(defectResultsRoot, "object");
         for (int k = 0; k < nl.getLength(); k++)
         { defectIds.add(Integer.valueOf(Integer.parseInt(nl.item(k).getAttributes().getNamedItem("id").getNodeValue())));
         }
         if (defectIds.size() > 0)
         { nb_errors += executeInsertBatch(
             (short) 2,
             CSqlUtils.computeMultipleStatement (
              "INSERT INTO table_test_exec_def (defect_id, test_exec_id, conn_index) #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#".
               replaceFirst("#conn_index#", ""+i),
              "#test_exec_id#", execId,
              "#defect_id#", defectIds,
              "UNION ALL "), false);
         }
        }
      return nb_errors;
     }
     return -1;
   }

   /** Link all defects of several instances of an existing test to a new test execution.
      @param  testId       test identifier.
      @param  instanceIds  test instance identifiers.
      @param  execId       new test execution identifier.
      @return  result of the insert; -1 for an unsupported database type.
   **/
   public int copyDefectsFromInstances(
      String testId,
      Vector instanceIds,
      String execId
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "copying defects from test " + testId + " instances " + instanceIds + " to new test execution " + execId + "...");
     if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "INSERT IGNORE INTO table_test_exec_def (" + 
          "    SELECT defect_id, '#test_exec_id#' AS test_exec_id, conn_index" + 
          "    FROM table_test_exec, table_test_exec_def" + 
          "    WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" + 
          "    AND test_id=#test_id#" + 
          "    AND #instance_ids# )",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, instanceIds, "instance_id", false)},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 2)
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "MERGE INTO table_test_exec_def ttarget USING (" +
          "        SELECT defect_id AS did, '#test_exec_id#' AS teid, conn_index AS iid" +
          "        FROM table_test_exec, table_test_exec_def" +
          "        WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" +
          "        AND test_id=#test_id#" +
          "        AND #instance_ids#" +
          "        ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id AND tsource.iid = ttarget.conn_index)" +
          " WHEN NOT MATCHED THEN" +
          "    INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, tsource.iid)",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, instanceIds, "instance_id", false)},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 3)
     { int nb_errors = 0;
       Vector testIds = new Vector();
       testIds.add(Integer.valueOf(Integer.parseInt(testId)));
       for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++)
       { String data = ServiceRegistry.defectManager().getTestInstanceDefects(testIds, instanceIds);
         Document doc = CXmlDocumentFactory.createXMLDoc(data);
         Node defectResultsRoot = doc.getFirstChild();
         Vector defectIds = new Vector();
         NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(defectResultsRoot, "object");
         for (int k = 0; k < nl.getLength(); k++)
         { defectIds.add(Integer.valueOf(Integer.parseInt(nl.item(k).getAttributes().getNamedItem("id").getNodeValue())));
         }
         if (defectIds.size() > 0)
         { nb_errors += executeInsertBatch(
             (short) 2,
             CSqlUtils.computeMultipleStatement (
              "INSERT INTO table_test_exec_def (defect_id, test_exec_id, conn_index) #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#".
               replaceFirst("#conn_index#", ""+i),
              "#test_exec_id#", execId,
              "#defect_id#", defectIds,
              "UNION ALL "), false);
         }
       }
      return nb_errors;
     }
     return -1;
   }

   // Category statistics.

   /** Insert category stats.
      @param  categoryId         category id.
      @param  dateSubmitted      date_submitted.
      @param  nbCases            nb_cases.
      @param  nbCasesDeveloped   nb_cases_developed.
      @param  nbCasesAuthored    nb_cases_authored.
      @return  result of the insert.
   **/
   public int insertCategoryStats (
      String categoryId,
      String dateSubmitted,
      String nbCases,
      String nbCasesDeveloped,
      String nbCasesAuthored
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting category stats for category " + categoryId + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_category_stat (category_id, date_submitted," +
       "                                  nb_cases, nb_cases_developed, nb_cases_authored)" +
       " VALUES (#category_id#, #date_submitted#, #nb_cases#, #nb_cases_developed#, #nb_cases_authored#)",
        new String[][] {
         {"#category_id#", categoryId},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#nb_cases#", nbCases},
         {"#nb_cases_developed#", nbCasesDeveloped},
         {"#nb_cases_authored#", nbCasesAuthored}
       }),
       "category_id");
     return statId;
   }

   // Defect backup statistics.

   /** Insert defect stats.
      @param  connNum    connector number.
      @param  type       container type.
      @param  defectType defect type.
      @param  source     container identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertDefectContainerStats (
      int connNum,
      short type,
      short defectType,
      String source,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting defect container stats for container " + type + " source=" + source + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_def_stat (database_type, container_type, type, container, date_submitted, stat)" +
       " VALUES (#database_type#, #container_type#, #type#, #container#, #date_submitted#, #stat#)",
        new String[][] {
         {"#database_type#", ""+(AppContext.selectedColumns[connNum])},
         {"#container_type#", ""+type},
         {"#type#", ""+defectType},
         {"#container#", "'" + SqlQueryBuilder.escapeSqlValue(source) + "'"},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   /** Insert defect folder stats.
      @param  connNum    connector number.
      @param  defectType defect type.
      @param  folderId   folder identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertDefectFolderStats (
      int connNum,
      short defectType,
      int folderId,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting defect container stats for folder " + folderId + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_def_hist (conn_index, type, folder_id, date_submitted, stat)" +
       " VALUES (#conn_index#, #type#, #folder_id#, #date_submitted#, #stat#)",
        new String[][] {
         {"#conn_index#", ""+connNum},
         {"#type#", ""+defectType},
         {"#folder_id#", ""+folderId},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   // SUT backup statistics.

   /** Insert SUT container stats.
      @param  type       container type.
      @param  id         container identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertSutStats (
      short type,
      int id,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting SUT container stats for type " + type + " source=" + id + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_sut_stat (type, id, date_submitted, stat)" +
       " VALUES (#type#, #id#, #date_submitted#, #stat#)",
        new String[][] {
         {"#type#", ""+type},
         {"#id#", ""+id},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   /** Insert SUT defect stats.
      @param  connNum    connector number.
      @param  type       defect type.
      @param  sutId      SUT identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertSutDefectStats (
      int connNum,
      short type,
      String sutId,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting sut defect stats for SUT " + sutId + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_sut_def_stat (database_type, type, sut_id, date_submitted, stat)" +
       " VALUES (#database_type#, #type#, #sut_id#, #date_submitted#, #stat#)",
        new String[][] {
         {"#database_type#", ""+(AppContext.selectedColumns[connNum])},
         {"#type#", ""+type},
         {"#sut_id#", "'" + SqlQueryBuilder.escapeSqlValue(sutId) +"'"},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   /** Link a defect of a given type to a set of SUTs, deleting previous links first.
      @param  type           defect type.
      @param  defectId       defect identifier.
      @param  sutIds         SUT identifiers.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToSuts(short type, String defectId, Vector sutIds)
   { return linkDefectsToSuts(type, defectId, sutIds, true);
   }

   /** Link a defect of a given type to a set of SUTs.
      @param  type           defect type.
      @param  defectId       defect identifier.
      @param  sutIds         SUT identifiers.
      @param  deleteFirst    delete previous links first.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToSuts(short type, String defectId, Vector sutIds, boolean deleteFirst)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking defects (" + type + ") " + defectId + " to SUTs " + sutIds + "...");
     // delete the defect's previous SUT links
     if ( (deleteFirst) && (ServiceRegistry.linkManager().deleteDefectSuts(type, defectId) == -1) )
     { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
         "couldn't delete defect suts...");
       return -1;
     }
     if (sutIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_def_int_sut VALUES #LOOP_START#(#type#, #defect_id#, #sut_id#)#LOOP_STOP#".
             replace("#type#", type+""),
            "#defect_id#", defectId,
            "#sut_id#", sutIds,
            ","));
       }
       if (AppContext.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < sutIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_def_int_sut ttarget USING (" +
              "     SELECT #type# AS tid, #defect_id# AS did, #sut_id# AS sid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.tid = ttarget.type AND tsource.did = ttarget.defect_id AND tsource.sid = ttarget.sut_id)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (type, defect_id, sut_id) VALUES (tsource.tid, tsource.did, tsource.sid)").replaceAll("#type#", "" + type).
             replaceAll("#defect_id#", defectId).
             replaceAll("#sut_id#", "" + (sutIds.get(i))),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return sutIds.size();
       }
       if (AppContext.activeTabIndex == 3)
       { Vector defectIds = new Vector();
         defectIds.add(Integer.valueOf(Integer.parseInt(defectId)));
         Vector types = new Vector();
         types.add(Integer.valueOf(type));
         ServiceRegistry.linkManager().removeDefectSutLinks(types, defectIds, sutIds);
         int nb_errors = executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_def_int_sut #LOOP_START#SELECT #type#, #defect_id#, #sut_id# #LOOP_STOP#".
             replace("#type#", type+""),
            "#defect_id#", defectId,
            "#sut_id#", sutIds,
            "UNION ALL "));
         return nb_errors;
       }
       return -1;
     }
     return 0;
   }

   /** Link a set of defects of a given type to one SUT.
      @param  type           defect type.
      @param  sutId          SUT identifier.
      @param  defectIds      defect identifiers.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToSut(short type, String sutId, Vector defectIds)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking defects (" + type + ") " + defectIds + " to SUT " + sutId + "...");
     if (defectIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_def_int_sut VALUES #LOOP_START#(#type#, #defect_id#, #sut_id#)#LOOP_STOP#".
             replace("#type#", type+""),
            "#sut_id#", sutId,
            "#defect_id#", defectIds,
            ","));
       }
       if (AppContext.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < defectIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_def_int_sut ttarget USING (" +
              "     SELECT #type# AS tid, #defect_id# AS did, #sut_id# AS sid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.tid = ttarget.type AND tsource.did = ttarget.defect_id AND tsource.sid = ttarget.sut_id)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (type, defect_id, sut_id) VALUES (tsource.tid, tsource.did, tsource.sid)").replaceAll("#type#", "" + type).
             replaceAll("#sut_id#", sutId).
             replaceAll("#defect_id#", "" + (defectIds.get(i))),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return defectIds.size();
       }
       if (AppContext.activeTabIndex == 3)
       { Vector sutIds = new Vector();
         sutIds.add(Integer.valueOf(Integer.parseInt(sutId)));
         Vector types = new Vector();
         types.add(Integer.valueOf(type));
         ServiceRegistry.linkManager().removeDefectSutLinks(types, defectIds, sutIds);
         return executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_def_int_sut #LOOP_START#SELECT #type#, #defect_id#, #sut_id# #LOOP_STOP#".
             replace("#type#", type+""),
            "#sut_id#", sutId,
            "#defect_id#", defectIds,
            "UNION ALL "));
       }
       return -1;
     }
     return 0;
   }

   /** Manage defect to exploratory session links.
      @param  connNum          connector number.
      @param  defectId         defect identifier.
      @param  exploratoryIds   exploratory identifiers.
      @param deleteFirst        if true, deletes previous links.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToExploratorySessions(int connNum, String defectId, Vector exploratoryIds, boolean deleteFirst)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking defects " + defectId + " to exploratory sessions " + exploratoryIds + "...");
     // delete the defect's previous exploratory session links
     if ( (deleteFirst) && (ServiceRegistry.linkManager().deleteDefectExploratorySessions(connNum, defectId) == -1) )
     { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
         "couldn't delete defect exploratory sessions...");
       return -1;
     }
     if (exploratoryIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_def_expl VALUES #LOOP_START#(#defect_id#, #expl_id#, #conn_index#)#LOOP_STOP#".
             replaceFirst("#conn_index#", ""+connNum),
            "#defect_id#", defectId,
            "#expl_id#", exploratoryIds,
            ","));
       }
       if (AppContext.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < exploratoryIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_def_expl ttarget USING (" +
              "     SELECT #defect_id# AS did, #expl_id# AS eid, #conn_index# AS iid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.did = ttarget.defect_id AND tsource.eid = ttarget.expl_id AND tsource.iid = ttarget.conn_index)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (defect_id, expl_id, conn_index) VALUES (tsource.did, tsource.eid, tsource.iid)").replaceAll("#defect_id#", defectId).
             replaceAll("#expl_id#", "" + (exploratoryIds.get(i))).
             replaceFirst("#conn_index#", ""+connNum),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return exploratoryIds.size();
       }
       if (AppContext.activeTabIndex == 3)
       { Vector defectIds = new Vector();
         defectIds.add(Integer.valueOf(Integer.parseInt(defectId)));
         ServiceRegistry.linkManager().removeDefectExploratoryLinks(connNum, defectIds, exploratoryIds);
         return executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_def_expl #LOOP_START#SELECT #defect_id#, #expl_id#, #conn_index# #LOOP_STOP#".
             replaceFirst("#conn_index#", ""+connNum),
            "#defect_id#", defectId,
            "#expl_id#", exploratoryIds,
            "UNION ALL "));
       }
       return -1;
     }
     return 0;
   }

   /** Create new channel.
      @param  name  name.
      @param  description  description.
      @return  result of the insert.
   **/
   public int createChannel(String name, String description)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "creating channel " + name + " with description " + description + "...");
     int channelId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_channel (channel_name, channel_description) VALUES (#channel_name#, #channel_description#)",
        new String[][] {
         {"#channel_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
         {"#channel_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}
      }),
       "channel_id");
     return channelId;
   }

   /** Create new page.
      @param  name  name.
      @param  path  path.
      @return  result of the insert.
   **/
   public int createPage(String name, String path)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "creating page " + name + " with path " + path + "...");
     int pageId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_page (page_name, path) VALUES (#page_name#, #path#)",
        new String[][] {
         {"#page_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
         {"#path#", "'" + SqlQueryBuilder.escapeSqlValue(path) + "'"}
      }),
       "page_id");
     return pageId;
   }

   /** Link a channel to a set of pages.
      @param  channelId          channel identifier.
      @param  pageIds            page identifiers.
      @return  result of the insert; -1 for error.
   **/
   public int linkChannelToPages(String channelId, Vector pageIds)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking channel " + channelId + " to pages " + pageIds + "...");
     // delete the channel's previous page links
     if ( ServiceRegistry.linkManager().deleteChannelPages(channelId) == -1) 
     { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
         "couldn't delete channel pages...");
       return -1;
     }
     if (pageIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_channel_page (channel_id, page_id, page_index) VALUES #LOOP_START#(#channel_id#, #page_id#, #auto_counter#)#LOOP_STOP#",
            "#channel_id#", channelId,
            "#page_id#", pageIds,
            ","));
       }
       if (AppContext.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < pageIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_channel_page ttarget USING (" +
              "     SELECT #channel_id# AS did, #page_id# AS eid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.did = ttarget.channel_id AND tsource.eid = ttarget.page_id)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (channel_id, page_id, page_index) VALUES (tsource.did, tsource.eid, #auto_counter#)").replaceAll("#channel_id#", channelId).
             replaceAll("#page_id#", "" + (pageIds.get(i))).
             replaceAll("#auto_counter#", ""+(i+1)),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return pageIds.size();
       }
       if (AppContext.activeTabIndex == 3)
       { Vector channelIds = new Vector();
         channelIds.add(Integer.valueOf(Integer.parseInt(channelId)));
         return executeBatch(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_channel_page (channel_id, page_id, page_index) #LOOP_START#SELECT #channel_id#, #page_id#, #auto_counter# #LOOP_STOP#",
            "#channel_id#", channelId,
            "#page_id#", pageIds,
            "UNION ALL "));
       }
       return -1;
     }
     return 0;
   }

   /** Insert statement.
      @param  statementType   type of statement.
      @param  statementDescription   description.
      @param  statementHelp   help text.
      @return  result of the insert.
   **/
   public int insertStatement (
      String statementType,
      String statementDescription,
      String statementHelp
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting statement " + statementType + " " + statementDescription + " (" + statementHelp + ")...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_statement (statement_type, statement_description, statement_help)" +
       " VALUES (#statement_type#, #statement_description#, #statement_help#)",
        new String[][] {
         {"#statement_type#", ""+statementType},
         {"#statement_description#", "'" + SqlQueryBuilder.escapeSqlValue(statementDescription) + "'"},
         {"#statement_help#", "'" + SqlQueryBuilder.escapeSqlValue(statementHelp) + "'"}
       }),
       "statement_id");
     return statId;
   }
 }
