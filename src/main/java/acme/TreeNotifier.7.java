package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Builds filterable tree nodes from id-keyed HashMaps. Each add*Tree method appends nodes to the
 * parent it is given and registers each one through addNode under a per-tree category, so a node
 * that is attached but not registered would be missing from that category.
 */
public class TreeNotifier implements ImportTask, ReportQueries,
		DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults {

	/**
	 * Raw HashMaps throughout; values are cast at each get, so a map holding the wrong descriptor
	 * type fails with ClassCastException at that read.
	 */
	public HashMap rootFolders;
	public HashMap campaignNames;
	HashMap authCompletedCounts;
	HashMap agentsById;
	private final boolean verbose = false;
	private boolean loaded = false;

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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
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
					CTraceUtils.trace((short) 4, AppContext.traceLevel,
							true, "[thread utils  ]  ", "               task: "
									+ task);
					// add node
					FilterableTreeNode currentNode = new FilterableTreeNode(
							new SpecNode((short) 27,
									taskId, (short) -1, task.name, task.description,
									task.status));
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
								|| AppContext.allowedFolderIds.contains(rootId)) {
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
						|| AppContext.allowedFolderIds.contains(currentFolderId)) {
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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
					"[thread utils  ]  ", "      campaign: " + subfolder);
			Iterator ite3 = subfolder.idArray.iterator();
			while (ite3.hasNext()) {
				int testId = ((Integer) ite3.next()).intValue();
				CNameAndIdArrayDescriptor test = (CNameAndIdArrayDescriptor) testFolderList
						.get(testId);
				if (test != null) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel,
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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
					"[thread utils  ]  ", "      campaign: " + subfolder);
			Iterator ite3 = subfolder.idArray.iterator();
			while (ite3.hasNext()) {
				int scheduleId = ((Integer) ite3.next()).intValue();
				CNameAndIdArrayDescriptor schedule = (CNameAndIdArrayDescriptor) campaignFolderList
						.get(scheduleId);
				if (schedule != null) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel,
							true, "[thread utils  ]  ", "      schedule: "
									+ schedule);
					Iterator ite4 = schedule.idArray.iterator();
					while (ite4.hasNext()) {
						int sessionId = ((Integer) ite4.next()).intValue();
						CNameAndIdArrayDescriptor session = (CNameAndIdArrayDescriptor) campaignScheduleList
								.get(sessionId);
						if (session != null) {
							CTraceUtils.trace((short) 4,
									AppContext.traceLevel, true, "[thread utils  ]  ",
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
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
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
				if (AppContext.isAdmin() || AppContext.allowedFolderIds.contains(folderId)) {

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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder);

			// add children tests (and sub-testcases)
			Iterator it = subfolder.idArray.iterator();
			while (it.hasNext()) {
				int testId = ((Integer) it.next()).intValue();
				TestDetails test = (TestDetails) tests.get(new Integer(testId));
				if (test == null) {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
							"[thread utils  ]  ", "missing test data "
									+ testId);
				} else {
					CTraceUtils.trace((short) 4, AppContext.traceLevel,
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
							test.weight, test.priority, extraInfo, test.description, test.status,
							test.author, test.projectId);
					// The defect count is taken from the node itself, after construction.
					node.setNbDefects(node.getDefectIds().size());

					// preprocess extra indexes for filtering
					if (AppContext.applicationConfigBackup.statisticsTestsOnRootNodeEnabled
							|| AppContext.applicationConfigBackup.statisticsTestsOnCategoryNodesEnabled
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
						// The project vector follows recentProjects order. A project not in that
						// list gives all zeros, and its length changes with the list size.
						int[] projectFilterIndexes = new int[AppContext.recentProjects
								.size()];
						int projectIndex = AppContext.recentProjects
								.indexOf(new Integer(test.projectId));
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
							if (test.weight < IndexTables.weightBounds[j].shortValue()) {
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
									AppContext.traceLevel, true, "[thread utils  ]  ",
									"         test: " + subfolder);
							Iterator ite3 = subfolder2.idArray.iterator();
							while (ite3.hasNext()) {
								int testcaseId = ((Integer) ite3.next())
										.intValue();
								ReusableTestcaseData testcase = (ReusableTestcaseData) testcases
										.get(new Integer(testcaseId));
								if (testcase == null) {
									CTraceUtils.trace((short) 2,
											AppContext.traceLevel, true, "[thread utils  ]  ",
											"missing testcase data " + testcaseId);
								} else {
									// Testcases are added as children of their test node, not of
									// the folder.
									FilterableTreeNode currentTestcaseNode = new FilterableTreeNode(
											new TestNode(
													(short) 7,
													testcaseId, testcase.name,
													testcase.status, testcase.description, 0,
													testcase.author));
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
					&& (AppContext.isAdmin() || AppContext.allowedFolderIds
							.contains(rootFolderId))) {

				CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) projectFolderList
						.get(rootFolderId); // root Folder
				// A project key with no descriptor in projectFolderList produces no node and no
				// trace.
				if (rootFolder != null) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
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
				if (AppContext.isAdmin() || AppContext.allowedFolderIds.contains(folderId)) {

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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder);

			// add campaigns
			Iterator ite1 = subfolder.idArray.iterator();
			while (ite1.hasNext()) {
				int campaignId = ((Integer) ite1.next()).intValue();
				CampaignRecord campaign = (CampaignRecord) campaigns
						.get(new Integer(campaignId));
				if (campaign == null) {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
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
							SessionRecord session = (SessionRecord) sessions
									.get(new Integer(sessionId));
							CTraceUtils.trace((short) 4,
									AppContext.traceLevel, true, "[thread utils  ]  ",
									"            session: " + session);
							// Progress counts and times are copied onto the node after
							// construction.
							CampaignNode node = new CampaignNode(
									(short) 9,
									sessionId, session.name, session.description, session.status,
									session.author, session.startDate, session.endDate);
							node.setProgressData(session.nbSuccess, session.nbFailure,
									session.nbUnknown, session.nbNotExecuted, session.nbTotal);
							node.setProgressTimeData(session.timeSuccess, session.timeFailure,
									session.timeUnknown, session.timeNotExecuted, session.timeTotal);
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
									AppContext.traceLevel, true, "[thread utils  ]  ",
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
									SessionRecord session2 = (SessionRecord) sessions
											.get(new Integer(sessionId2));
									CTraceUtils.trace((short) 4,
											AppContext.traceLevel, true, "[thread utils  ]  ",
											"               progress: "
													+ session2);
									CampaignNode node2 = new CampaignNode(
											(short) 9,
											sessionId2, session2.name, session2.description,
											session2.status, session2.author, session2.startDate,
											session2.endDate);
									node2.setProgressData(session2.nbSuccess,
											session2.nbFailure, session2.nbUnknown,
											session2.nbNotExecuted, session2.nbTotal);
									node2.setProgressTimeData(session2.timeSuccess,
											session2.timeFailure, session2.timeUnknown,
											session2.timeNotExecuted, session2.timeTotal);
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
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
					"[thread utils  ]  ", "      folder: " + subfolder2);
			Iterator ite1 = subfolder2.idArray.iterator();
			while (ite1.hasNext()) {
				int id2 = ((Integer) ite1.next()).intValue();
				ExplorationRecord session = (ExplorationRecord) explorations
						.get(new Integer(id2));
				// A missing exploration record is traced and skipped.
				if (session == null) {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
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
									id2, session.name, session.description, session.author,
									session.status, (short) -1));
					// They are attached to the folder itself, after all campaigns.
					parent.add(currentExploratoryNode);
					addNode((short) 8,
							currentExploratoryNode);
				}
			}
		}
	}

}
