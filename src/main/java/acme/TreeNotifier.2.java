package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Builds the navigation trees shown by the studio and the Excel reports that share the same folder
 * queries. Each tree loader resets its AppContext indexes and model, then runs a fixed set of
 * queries through loadMap and hands the resulting maps to an add...Roots method for that tree
 * type.
 */
public class TreeNotifier implements ImportTask, TreeLoading, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults {

  public HashMap rootFolders;
  public HashMap campaignNames;
  HashMap authCompletedCounts;
  HashMap agentsById;
  private int loadState = 0;
  private final boolean verbose = false;
  private boolean loaded = false;


  /**
   * Rebuilds AppContext.datasetModel from scratch. When loadedInBackground is false the busy
   * indicator is shown first. It is hidden at the end in either case, so a background load also
   * clears an indicator raised by someone else.
   */
  public void loadAgentTree(boolean loadedInBackground) {

    if (! loadedInBackground) BusyIndicator.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getAgentTree()...");

    // The indexes are replaced before the new root is built, so no entries from the previous tree
    // survive the reload. Code that already holds the old Hashtable objects keeps seeing stale
    // data.
    AppContext.datasetIndex = new Hashtable();
    AppContext.pluginIndex = new Hashtable();
    AppContext.datasetModel = new FilterableTreeNode(new AgentNodeData((short) 1, 3, AppContext.localization.getTerm("element.root")));

    // The root is registered before any query runs, so the model is already usable if every query
    // returns nothing.
    addNode((short) 3, AppContext.datasetModel);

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

    addAgentRoots(rootFolders, folderParents, folderNames, plugins, AppContext.datasetModel);

    // Hidden unconditionally, unlike the show above, which only happens in the foreground.
    BusyIndicator.setStudioVisible(false);
  }


  public void loadSqlReportTree() {
    loadSqlReportTree(false);
  }


  /**
   * Same sequence as loadAgentTree, but for SQL reports into AppContext.logModel. It is driven by
   * cancelledStatusCode and a different root folder literal.
   */
  public void loadSqlReportTree(boolean loadedInBackground) {
    if (! loadedInBackground) BusyIndicator.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getSqlReportTree()...");

    AppContext.logIndex = new Hashtable();
    AppContext.fieldIndex = new Hashtable();
    AppContext.logModel = new FilterableTreeNode(new ReportNodeData((short) 1, 11, AppContext.localization.getTerm("element.root")));

    addNode((short) 11, AppContext.logModel);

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

    addSqlReportRoots(rootFolders, folderParents, folderNames, plugins, AppContext.logModel);

    BusyIndicator.setStudioVisible(false);
  }


  public void loadAssetTree() {
    loadAssetTree(false);
  }

  /**
   * Asset tree loader. Besides assets it also loads the rcase rows that live in the same folders,
   * so both sort clauses must switch together.
   */
  public void loadAssetTree(boolean loadedInBackground) {
    if (! loadedInBackground) BusyIndicator.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getAssetTree()...");

    AppContext.bugIndex = new Hashtable();
    AppContext.menuIndex = new Hashtable();
    AppContext.bugModel = new FilterableTreeNode(new AssetNodeData((short) 1, 12, AppContext.localization.getTerm("element.root")));

    addNode((short) 12, AppContext.bugModel);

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
    HashMap types = loadMap((short) 1004, ASSET_TYPE_QUERY.replaceAll("#condition_current_revision_asset#",SqlQueryBuilder.assetDataCondition("" + AppContext.maxRecentItems)));
    HashMap filteredRcases = loadMap((short) 1084, ASSET_FILTER_QUERY);

    addAssetRoots(rootFolders, folderParents, folderNames, folderRcases, types, filteredRcases, AppContext.bugModel);

    BusyIndicator.setStudioVisible(false);
  }



  public void loadDocumentTree() {
    loadDocumentTree(false);
  }

  /**
   * Document tree loader. The lock-state column is computed differently depending on
   * activeTabIndex.
   */
  public void loadDocumentTree(boolean loadedInBackground) {

    if (! loadedInBackground) BusyIndicator.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getDocumentTree()...");

    AppContext.variableIndex = new Hashtable();
    AppContext.userIndex = new Hashtable();
    AppContext.variableModel = new FilterableTreeNode(new DocumentNodeData((short) 1, 10, AppContext.localization.getTerm("element.root")));

    addNode((short) 10, AppContext.variableModel);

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
    if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
      states = loadMap((short) 1040, USER_QUERY_NOT_NULL);
    } else if (AppContext.activeTabIndex == 2) {
      states = loadMap((short) 1040, USER_QUERY_LOCKED);
    } else if (AppContext.activeTabIndex == 3) {
      states = loadMap((short) 1040, USER_QUERY_OFFLINE);
    }

    addDocumentRoots(rootFolders, folderParents, variableNames, states, AppContext.variableModel);

    BusyIndicator.setStudioVisible(false);
  }


  /**
   * Builds the requirement Excel report without touching the busy indicator or any AppContext
   * index or model. The caller's conditions string replaces the recent-items count used by the
   * tree loader.
   */
  public File buildRequirementReport(File targetDirectory, TreePane tree, CLocalization localization, String conditions) {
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
    if (! loadedInBackground && AppContext.showGrid) BusyIndicator.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getReqTree()...");

    AppContext.scriptIndex = new Hashtable();
    AppContext.groupIndex = new Hashtable();
    AppContext.scriptModel = new FilterableTreeNode(new RequirementNode((short) 1, 4, AppContext.localization.getTerm("element.root")));

    addNode((short) 4, AppContext.scriptModel);

    // When showStatusBar is false, no query runs and the model keeps only the root node added
    // above.
    if (AppContext.showStatusBar) {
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
      if(AppContext.visibleColumns[0] == 2) {
        sortClause = "ORDER BY folder_id, requirement_id";
      }

      // Only values 1, 2, 6, 8, 10, 13 and 16 are handled. Any other value leaves the model with
      // just its root.
      switch(AppContext.visibleColumns[0]) {
        case 1:{
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting requirement tree " + ((loadedInBackground)?"in background...":"in main thread..."));

          HashMap rootFolders = loadMap((short) 1001, REQINT_QUERY_FOLDER.replaceFirst("#root_folder_id#", "3"));
          HashMap folderParents = loadMap((short) 1003, REQINT_QUERY_FOLDER_TREE);
          HashMap folderNames = loadMap((short) 1003, REQINT_QUERY_REQINT_TREE.replaceFirst("#sort_clause#", sortClause));
          HashMap types = loadMap((short) 1032, REQINT_TYPE_QUERY.replaceAll("#condition_current_revision_reqint#",SqlQueryBuilder.requirementDataCondition("" + AppContext.maxRecentItems)));
          // Coverage comes from specification links when specifications are in the lifecycle,
          // otherwise from test links. Both branches fill the same map slot, so
          // addRequirementRoots cannot tell which one was used.
          HashMap coveredReqInts = AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()?loadMap((short) 1002, REQINT_QUERY_COV_SPEC_REQINT_LINK.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("" + AppContext.maxRecentItems)).replaceFirst("#conn_index#","0")):loadMap((short) 1002, REQINT_QUERY_COV_TEST_REQINT_LINK.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("" + AppContext.maxRecentItems)).replaceFirst("#conn_index#","0"));
          addRequirementRoots(rootFolders, folderParents, folderNames, types, coveredReqInts, AppContext.scriptModel);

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
          HashMap coveredReqInts = AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()?loadMap((short) 1002, REQINT_QUERY_COV_SPEC_REQINT_LINK.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("" + AppContext.maxRecentItems)).replaceFirst("#conn_index#","0")):loadMap((short) 1002, REQINT_QUERY_COV_TEST_REQINT_LINK.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("" + AppContext.maxRecentItems)).replaceFirst("#conn_index#","0"));
          addGenericRequirementRoots(rootFolders, folderParents, folderNames, types, coveredReqInts, AppContext.scriptModel);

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
          applyTree(AppContext.scriptModel);
          break;
        }
      }
    }

    if (AppContext.showGrid) BusyIndicator.setStudioVisible(false);
  }


  /**
   * Delegates population of the given model to service entry 0.
   */
  public void applyTree(FilterableTreeNode model) {
    ServiceFacade.getEntry(0).populateTree(model);
  }


  /**
   * Specification counterpart of buildRequirementReport, using failedStatusCode for the sort order
   * and the caller's conditions for the revision filter.
   */
  public File buildSpecificationReport(File campaignReportFile, TreePane tree, CLocalization localization, String conditions) {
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
    if (! loadedInBackground && AppContext.showGrid) BusyIndicator.setStudioVisible(true);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ","calling getSpecTree()...");

    AppContext.campaignIndex = new Hashtable();
    AppContext.roleIndex = new Hashtable();
    AppContext.campaignModel = new FilterableTreeNode(new SpecificationNode((short) 1, 5, AppContext.localization.getTerm("element.root")));

    addNode((short) 5, AppContext.campaignModel);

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
    HashMap types = loadMap((short) 1034, SPEC_TYPE_QUERY.replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + AppContext.maxRecentItems)));
    HashMap links = loadMap((short) 1002, SPEC_QUERY_TEST_SPEC_LINK.replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("" + AppContext.maxRecentItems)));

    addSpecificationRoots(rootFolders, folderParents, folderNames, types, links, AppContext.campaignModel);


    if (AppContext.showGrid) BusyIndicator.setStudioVisible(false);
  }


  /**
   * Forwards to loadProjectTree with false as its third argument. The spinner and
   * enableShortcutIcons values are passed through unchanged.
   */
  public void loadTrees(boolean spinner, boolean enableShortcutIcons) {
    loadProjectTree(spinner, enableShortcutIcons, false);
  }

}
