package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class EstimateCalculator implements ImportTask, QueryStrings, SizeConstants, NumericValues, IConstants, IConstantsResults {

	private int nodeCount = 0;
	private final boolean verbose = false;

	private void appendFolderSubtree(HttpSession session,
		Vector folderAccess,
		HashMap childFolders,
		HashMap folderTests,
		HashMap testDetails,
		HashMap folderSubsets,
		HashMap subsetDetails,
		HashMap[] connectorTests,
		int folderId,
		CNameAndIdArrayDescriptor folderDescriptor,
		StringBuffer buffer,
		Vector teamIds, String userId) {
		int written = 0;
		if (folderDescriptor.idArray != null)
			for (Integer id : (ArrayList<Integer>) folderDescriptor.idArray) {
				int intValue = id;
				// A team id of 10 or a user id of "10" bypasses the per-folder check and shows
				// every subfolder; anyone else sees only folders listed in folderAccess.
				if (teamIds.contains(10) || userId.equals("10") || folderAccess.contains(intValue)) {
					// The written flag is shared by subfolders and tests, so a comma goes before
					// every node except the first of this childs array.
					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The name is read from the map before the null check that follows, so a
					// visible child id missing from childFolders throws here; the check only
					// decides whether to recurse.
					buffer.append("{\"type\":\"fl\", \"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor) childFolders.get(intValue)).name)) + "\"," + "\"childs\":[");
					CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) childFolders.get(intValue);
					if (childFolder != null) {
						appendFolderSubtree(session, folderAccess, childFolders, folderTests, testDetails, folderSubsets, subsetDetails, connectorTests, intValue, childFolder, buffer, teamIds, userId);
					}
					buffer.append("]}");
				}
			}

		// Tests are listed after the subfolders in the same childs array; a test id with no entry
		// in testDetails is traced and skipped, so no comma is written for it.
		CNameAndIdArrayDescriptor folderTestIds = (CNameAndIdArrayDescriptor) folderTests.get(folderId);
		if (folderTestIds != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folderTestIds);
			for (Integer id : (ArrayList<Integer>) folderTestIds.idArray) {
				int intValue = id;
				TestDetails test = (TestDetails) testDetails.get(intValue);
				if (test == null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered test data " + intValue);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         test: " + test);

					// collect the defects linked to the test across all connectors
					ArrayList connectorIds = new ArrayList();
					// Indexes connectorTests from 0 to nbConnectors - 1, so the array must hold at
					// least that many maps or this throws.
					for (int connectorIndex = 0; connectorIndex < AppSettings.bugTrackingConfigBackup.nbConnectors; connectorIndex++) {
						CIdArrayDescriptor connectorDescriptor = (CIdArrayDescriptor) connectorTests[connectorIndex].get(intValue);
						// Ids are gathered into a list without removing duplicates, so a defect
						// linked through two connectors counts twice in nbD.
						if (connectorDescriptor != null) connectorIds.addAll(connectorDescriptor.idArray);
					}

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// Each test counts as one (nbT is always 1) and nbD is the number of defect
					// ids collected above, e.g. 2 from one connector plus 1 from another gives 3.
					buffer.append("{\"type\":\"t\"," + "\"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(test.name)) + "\"," + "\"status\":" + test.status + "," + "\"priority\":" + test.priority + "," + "\"freeze\":" + test.freeze + "," + "\"exec\":" + test.exec + "," + "\"ttype\":" + test.testType + "," + "\"nbT\":1," + "\"nbTc\":" + test.testCaseCount + "," + "\"nbD\":" + connectorIds.size() + "}");
				}
			}
		}
	}

	/**
	 * return the campaign tree as JSON
	 */
	public String getCampaignTree(HttpSession session) {
		StringBuffer buffer = new StringBuffer();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getCampaignTree_API()...");

		// access rights info
		Vector folderAccess = SessionAuthHelper.getFolderAccess(session);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccess);
		// The filtered team list takes precedence; the full team list is used only when it is
		// missing or empty.
		Vector filteredTeamIds = (Vector) session.getAttribute("filtered_team_ids");
		if (filteredTeamIds == null || filteredTeamIds.isEmpty()) {
			filteredTeamIds = (Vector) session.getAttribute("team_ids");
		}

		String userId = (String) session.getAttribute("user_id");

		String folderSort = "ORDER BY folder_id, campaign_name";
		String explSort = "ORDER BY folder_id, expl_name";
		String scheduleSort = "ORDER BY campaign_id, schedule_name";
		String sessionSort = "ORDER BY schedule_id, campaign_session_name, campaign_session_startDate";

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting campaign tree in main thread...");

		final HashMap tree;
		final HashMap folderSubfolders;
		final HashMap campaignFolders;
		final HashMap campaignDetails;
		final HashMap explorationFolders;
		final HashMap explorationDetails;
		final HashMap scheduleFolders;
		final HashMap scheduleDetails;
		final HashMap scheduleSessions;

		// Team 10 or user "10" gets the root query without an IN clause; everyone else gets only
		// the roots whose ids are in folderAccess.
		if (filteredTeamIds.contains(10) || userId.equals("10")) {
			System.out.println("- - - - getting non-filtered tree: "
				+ "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6")
			);

			// The root folder id is fixed at 6 in both branches.
			tree = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6"));

		} else {
			System.out.println("- - - - getting filtered tree: "
				+ "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6")
					.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, folderAccess, "folder_id", false))
			);

			tree = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6")
					.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, folderAccess, "folder_id", false)));

		}
		// The LEFT JOIN keeps folders that have no children, so leaf folders still have an entry
		// and their names can be read.
		folderSubfolders = queryIntPairs((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
		campaignFolders = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", folderSort));
		// The query has no #current_timetag_id# placeholder, so replaceAll leaves it unchanged.
		campaignDetails = queryIntPairs((short) 1035, "SELECT camp.campaign_id, campaign_name,   (    SELECT COUNT(*)    FROM table_sess    WHERE campaign_id=camp.campaign_id   ), locked FROM table_camp camp".replaceAll("#current_timetag_id#", session.getAttribute("timetag_id") + ""));

		explorationFolders = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, expl_id FROM table_expl, table_folder WHERE table_expl.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", explSort));
		explorationDetails = queryIntPairs((short) 1096, "SELECT expl_id, expl_name, status, startDate, stopDate FROM table_expl");

		scheduleFolders = queryIntPairs((short) 1003, "SELECT table_camp.campaign_id, table_camp.campaign_name, schedule_id FROM table_sch, table_camp WHERE table_sch.campaign_id=table_camp.campaign_id #sort_clause#".replaceFirst("#sort_clause#", scheduleSort));
		scheduleDetails = queryIntPairs((short) 1095, "SELECT schedule_id, schedule_name, schedule_nextStartDate FROM table_sch");

		scheduleSessions = queryIntPairs((short) 1003, "SELECT table_sch.schedule_id, table_sch.schedule_name, campaign_session_id FROM table_sess, table_sch WHERE table_sess.schedule_id=table_sch.schedule_id #sort_clause#".replaceFirst("#sort_clause#", sessionSort));

		// Every map is loaded in full before the JSON is built, so the build makes no further
		// queries.
		appendRootFolders(session, folderAccess, tree, folderSubfolders, campaignFolders, campaignDetails, explorationFolders, explorationDetails, scheduleFolders, scheduleDetails, scheduleSessions, buffer, filteredTeamIds, userId);
		System.out.println("- - - TREE : " + buffer.toString());
		return buffer.toString();
	}

	private void appendRootFolders(HttpSession session,
		Vector folderAccess,
		HashMap tree,
		HashMap folderSubfolders,
		HashMap campaignFolders,
		HashMap campaignDetails,
		HashMap explorationFolders,
		HashMap explorationDetails,
		HashMap scheduleFolders,
		HashMap scheduleDetails,
		HashMap scheduleSessions,
		StringBuffer buffer, Vector teamIds, String userId) {

		// create main JSON object
		buffer.append("[");

		// create output treeData according to parsed data
		int written = 0;

		// Roots come out in HashMap key order, not in the folder_name order of the query.
		for (Integer key : (Set<Integer>) tree.keySet()) {
			// get node folder
			int intValue = key;

			// check access rights
			if (intValue > 13 && (teamIds.contains(10) || userId.equals("10") || folderAccess.contains(intValue))) {
				CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folderSubfolders.get(intValue);
				if (rootFolder != null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					buffer.append("{\"type\":\"fl\",\"id\":" + intValue + ",\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolder.name)) + "\",\"" + "childs\":[");
					// A root's subfolders, campaigns and explorations go into its childs array
					// before it is closed.
					appendFolderContents(session, folderAccess, folderSubfolders, campaignFolders, campaignDetails, explorationFolders, explorationDetails, scheduleFolders, scheduleDetails, scheduleSessions, intValue, rootFolder, buffer, teamIds, userId);
					buffer.append("]}");
				}
			}
		}

		// terminate JSON
		buffer.append("]");
	}

	private void appendFolderContents(HttpSession session,
		Vector folderAccess,
		HashMap folderSubfolders,
		HashMap campaignFolders,
		HashMap campaignDetails,
		HashMap explorationFolders,
		HashMap explorationDetails,
		HashMap scheduleFolders,
		HashMap scheduleDetails,
		HashMap scheduleSessions,
		int folderId,
		CNameAndIdArrayDescriptor folderDescriptor,
		StringBuffer buffer, Vector teamIds, String userId) {
		int written = 0;

		int childsCount = 0;

		// check and add subfolders
		if (folderDescriptor.idArray != null)
			for (Integer id : (ArrayList<Integer>) folderDescriptor.idArray) {
				int intValue = id;
				if (teamIds.contains(10) || userId.equals("10") || folderAccess.contains(intValue)) {
					// The written flag is shared by subfolders, campaigns and explorations, so
					// they form one comma-separated childs array, in that order.
					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The name is read from folderSubfolders before the null check below, so a
					// visible subfolder id with no entry there throws instead of being skipped;
					// the check only guards the recursion.
					buffer.append("{\"type\":\"fl\", \"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor) folderSubfolders.get(intValue)).name)) + "\"," + "\"childs\":[");
					CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folderSubfolders.get(intValue);
					if (childFolder != null) {
						appendFolderContents(session, folderAccess, folderSubfolders, campaignFolders, campaignDetails, explorationFolders, explorationDetails, scheduleFolders, scheduleDetails, scheduleSessions, intValue, childFolder, buffer, teamIds, userId);
					}
					buffer.append("]}");
				}
			}

		// check and add campaigns
		CNameAndIdArrayDescriptor folderCampaigns = (CNameAndIdArrayDescriptor) campaignFolders.get(folderId);
		if (folderCampaigns != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder campaigns: " + folderCampaigns);
			for (Integer id : (ArrayList<Integer>) folderCampaigns.idArray) {
				// Campaign ids that have no details are traced and skipped, and no comma is
				// written for them.
				int intValue = id;
				CampaignDetails campaign = (CampaignDetails) campaignDetails.get(intValue);
				if (campaign == null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered campaign data " + intValue);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         campaign: " + campaign);

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The campaign object stays open so its schedules can be written into childs;
					// it is closed after the loop.
					buffer.append("{\"type\":\"c\"," + "\"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(campaign.name)) + "\"," + "\"freeze\":" + campaign.locked + "," + "\"nbC\":1," + "\"nbCs\":" + campaign.sessionCount + ", " + "\"childs\":[");
					CNameAndIdArrayDescriptor campaignScheduleIds = (CNameAndIdArrayDescriptor) scheduleFolders.get(intValue);
					if (campaignScheduleIds != null) {
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      campaign schedules: " + campaignScheduleIds);
						// Schedules use their own flag because they fill a nested childs array
						// inside the campaign object.
						int subWritten = 0;
						for (Integer scheduleIdObj : (ArrayList<Integer>) campaignScheduleIds.idArray) {
							int scheduleId = scheduleIdObj;
							ScheduleDescriptor schedule = (ScheduleDescriptor) scheduleDetails.get(scheduleId);
							if (schedule == null) {
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered schedule data " + scheduleId);
							} else {
								// number of sessions of the schedule
								int nbCs = 0;
								CNameAndIdArrayDescriptor scheduleSessionIds = (CNameAndIdArrayDescriptor) scheduleSessions.get(scheduleId);
								if (scheduleSessionIds != null) {
									// nbCs is the number of session ids listed for this schedule,
									// or 0 when it has none.
									nbCs = scheduleSessionIds.idArray.size();
								}
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         schedule: " + schedule);

								if (subWritten != 0) {
									buffer.append(",");
								} else subWritten = 1;
								// Schedules are always sent with freeze set to 0.
								buffer.append("{\"type\":\"sc\"," + "\"id\":" + scheduleId + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(schedule.name)) + "\"," + "\"freeze\":" + 0 + "," + "\"nbCs\":" + nbCs + "}");
							}
						}
					}
					buffer.append("]}");
				}
			}
		}

		// check and add explorations
		CNameAndIdArrayDescriptor folderExplorations = (CNameAndIdArrayDescriptor) explorationFolders.get(folderId);
		if (folderExplorations != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder exploratory sessions: " + folderExplorations);
			for (Integer id : (ArrayList<Integer>) folderExplorations.idArray) {
				int intValue = id;
				ExplorationRecord exploration = (ExplorationRecord) explorationDetails.get(intValue);
				if (exploration == null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered exploratory session data " + intValue);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         exploratory session: " + exploration);

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The dates and status are written as JSON strings without escaping.
					buffer.append("{\"type\":\"es\"," + "\"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(exploration.name)) + "\"," + "\"startDate\":" + "\"" + exploration.startDate + "\"," + "\"stopDate\":" + "\"" + exploration.stopDate + "\"," + "\"status\":" + "\"" + exploration.status + "\"," + "\"nbEs\":1}");
				}
			}
		}
	}
}
