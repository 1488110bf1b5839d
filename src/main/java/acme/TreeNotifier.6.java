package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Builds the filterable navigation trees (users and groups, schedules, SUT companies, agents, SQL
 * reports) from id-keyed HashMaps and registers every created node through addNode, with a short
 * tree kind per family.
 */
public class TreeNotifier implements ImportTask, TreeConstants, SizeConstants, NumericValues, IConstants, IConstantsResults {

  public HashMap rootFolders;
  public HashMap campaignNames;
  HashMap authCompletedCounts;
  HashMap agentsById;
  private final boolean verbose = false;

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
        filterableTree1 = new FilterableTreeNode(new UserNode((short) 3,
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
                        AppSettings.traceLevel,
                        true, "[thread utils  ]  ",
                        "      folder: " + folder);
      for (Iterator iterator = folder.idArray.iterator(); iterator.hasNext(); ) {

        int card = ( (Integer) iterator.next()).intValue();

        groupName = (CNameDescriptor) groupNames.get(card);

        if (groupName == null) {
          CTraceUtils.trace((short) 2,
                            AppSettings.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing user group data " + card);

          continue;
        }

        filterableTree1 = new FilterableTreeNode(new UserNode((short) 33, card, groupName.name));

        filterableTree.add(filterableTree1);

        addNode((short) 1, filterableTree1);

      }
    }

    // Users are attached after groups. An id missing from users is traced and skipped, like a
    // missing group.
    folder = (CNameAndIdArrayDescriptor) usersPerTestId.get(iD);
    if (folder != null) {
      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel,
                        true, "[thread utils  ]  ",
                        "      folder: " + folder);
      for (Iterator iterator = folder.idArray.iterator(); iterator.hasNext(); ) {

        int test = ( (Integer) iterator.next()).intValue();

        userRecord = (UserDescriptor) users.get(test);

        if (userRecord == null) {
          CTraceUtils.trace((short) 2,
                            AppSettings.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing user data " + test);

          continue;
        }

        filterableTree1 = new FilterableTreeNode(new UserNode((short) 12,
            test, userRecord.name, userRecord.firstName,
            userRecord.lastName, userRecord.email));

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
                        AppSettings.traceLevel,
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
      UnavailabilityDescriptor unavailability = (UnavailabilityDescriptor) capacities.get(i);
      if (unavailability != null) {
        ArrayList periods = unavailability.periods;

        for (int j = 0; j < periods.size(); j++) {
          UnavailabilityPeriod period = (UnavailabilityPeriod) periods.get(j);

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
                              AppSettings.traceLevel, true,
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
                        AppSettings.traceLevel,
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
                            AppSettings.traceLevel, true,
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
                                  AppSettings.traceLevel,
                                  true,
                                  "[thread utils  ]  ",
                                  "               sprint: " +
                                  sprintCalendar);

                // Availability is loaded for each sprint and owner pair as strings. This runs once
                // per sprint per user, so the cost grows with users times sprints.
                availability = loadSprintAvailability(
                    seqNo + "", iD + "");

                FilterableTreeNode sprintLeaf = new FilterableTreeNode(new ScheduleNodeData((short) 28, iD,
                    seqNo, sprintCalendar.name, sprintCalendar.description, availability));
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
  private void addCompanyNodes2(HashMap companyNames, HashMap folders, HashMap subFolders,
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
                            AppSettings.traceLevel,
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
                                    AppSettings.traceLevel,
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
                        AppSettings.traceLevel, true,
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
                            AppSettings.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing sut data " + sutId);

          continue;
        }

        CTraceUtils.trace((short) 4,
                          AppSettings.traceLevel,
                          true, "[thread utils  ]  ",
                          "         sut       : " + sutRecord);

        CIdArrayDescriptor requirementsPerSut = (
            CIdArrayDescriptor)
            requirementIdsPerSutId.get(sutId);

        CTraceUtils.trace((short) 4,
                          AppSettings.traceLevel,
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
                          AppSettings.traceLevel,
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
            requirementsPerSut.idArray, sutRecord.description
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
          rootDescriptor.setCoverageWeight(1L);
          rootDescriptor.setCoverageSum((double) sutRecord.coverage);
          rootDescriptor.setCoveragePercent(sutRecord.coverage);

        }
        else {
          double coverageSum = 0.0;
          long totalWeight = 0L;
          Hashtable index = AppSettings.getScriptIndex();
          // Requirements are resolved through the shared script index under unique id kind 4. Ids
          // not present in the index are left out of both the weight and the sum.
          for (Iterator iterator50 = rootDescriptor.getRequirementIds().iterator(); iterator50.hasNext(); ) {
            int requirementIdCopy = ( (Integer) iterator50.next()).intValue();
            if (index != null) {
              FilterableTreeNode leaf2 = (FilterableTreeNode) index.get(TreeNode2.uniqueIdFor((short) 4, requirementIdCopy));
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
          rootDescriptor.setCoverageWeight(totalWeight);
          rootDescriptor.setCoverageSum(coverageSum);

          // With zero total weight, the percent setter is not called. The stored coverage percent
          // stays as it was, while the local coverage remains 100 for the score step.
          if (totalWeight > 0L) {
            coverage = coverageSum / totalWeight;
            rootDescriptor.setCoveragePercent( (short) (int) Math.round(coverage));
          }

        }
        rootDescriptor.setCoverageRating( (long) rootDescriptor.getCoveragePercent());

        double score = 100.0;
        double sumOfLowScores = 0.0;
        long dateCount = 0L;
        Hashtable index2 = AppSettings.getScriptIndex();
        for (Iterator iterator5 = rootDescriptor.getRequirementIds().iterator(); iterator5.hasNext(); ) {
          int requirementIdCopy = ( (Integer) iterator5.next()).intValue();

          if (index2 != null) {
            FilterableTreeNode leaf2 = (FilterableTreeNode) index2.get(TreeNode2.uniqueIdFor((short) 4, requirementIdCopy));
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

        rootDescriptor.setScoreWeight(dateCount);

        rootDescriptor.setScoreSum(coverage * sumOfLowScores / 100.0);

        // When the weight is zero, the local score stays 100 for the specification step and no
        // score percent is set.
        if (dateCount > 0L) {
          score = coverage * sumOfLowScores / 100.0 / dateCount;

          rootDescriptor.setScorePercent( (short) (int) Math.round(score));

        }

        rootDescriptor.setScoreRating( (long) rootDescriptor.getScorePercent());

        // Specification aggregates are computed only when the lifecycle option is on. The rating
        // below is set either way, from whatever percent the node holds.
        if (AppSettings.applicationConfigBackup.
            isSpecificationInLifecycleEnabled()) {
          double specificationSum = 0.0;
          long sizeSum = 0L;
          Hashtable index3 = AppSettings.getScriptIndex();

          for (Iterator iterator6 = rootDescriptor.getRequirementIds().
                                    iterator(); iterator6.hasNext(); ) {
            int requirementIdCopy = ( (Integer) iterator6.next()).
                                    intValue();

            if (index3 != null) {
              FilterableTreeNode leaf2 = (FilterableTreeNode) index3.get(TreeNode2.uniqueIdFor((short) 4, requirementIdCopy));
              if (leaf2 != null) {
                RequirementNode requirement = (RequirementNode) leaf2.getUserObject();
                sizeSum += requirement.getSize();
                specificationSum += requirement.getWeight();
              }
            }
          }

          rootDescriptor.setSpecificationWeight(sizeSum);

          // The specification sum is scaled by score / 100 and divided by the summed sizes. For
          // score 50, weight sum 40 and size 10, the percent is 2.
          rootDescriptor.setSpecificationSum(score * specificationSum / 100.0);

          if (sizeSum > 0L) {
            rootDescriptor.setSpecificationPercent( (short) (int) Math.round(score *
                specificationSum / 100.0 / sizeSum));

          }
        }

        rootDescriptor.setSpecificationRating( (long) rootDescriptor.getSpecificationPercent());

        rootDescriptor.setResults(results.nbSuccess, results.nbFailure,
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

            AgentTreeNode rootDescriptor = new AgentTreeNode((short) 3,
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

        AgentTreeNode rootDescriptor = new AgentTreeNode((short) 3,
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

        AgentTreeNode rootDescriptor = new AgentTreeNode((short) 24, agentId, agentRecord.name, agentRecord.host, agentRecord.description);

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
                        AppSettings.traceLevel,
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
                            AppSettings.traceLevel,
                            true, "[thread utils  ]  ",
                            "missing sql report data " + sqlReportId);

          continue;
        }

        CTraceUtils.trace((short) 4,
                          AppSettings.traceLevel,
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

}
