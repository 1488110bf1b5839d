package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class TreeNotifier
        implements ImportTask, TreeConstants, SizeConstants, NumericValues, IConstants, IConstantsResults {

    public HashMap rootFolders;
    public HashMap campaignNames;
    HashMap authCompletedCounts;
    HashMap agentsById;

    private final boolean verbose = false;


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
    private void addSpecificationRoots2(HashMap descriptors,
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
            Hashtable campaignIndex = AppSettings.getCampaignIndex();

            // In lifecycle mode, the test count is summed over the linked specifications.
            // Otherwise the linked ids are counted as tests directly.
            requirementNode.setNbSpecifications(requirementNode.getSpecOrTestIds().size());
            int numTests = 0;
            for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                if (campaignIndex != null) {
                    FilterableTreeNode treeNode = (FilterableTreeNode)campaignIndex.get(
                            TreeNode2.uniqueIdFor((short) 5, id));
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
            requirementNode.setLastModified((long) ReportUtils.getPriorityCoverageWeight(
                    requirementNode.getPriority()));
            requirementNode.setScore((double) kind * ReportUtils.getPriorityCoverageWeight(
                    requirementNode.getPriority()));
            requirementNode.setKind(kind);


        } else {

            double cumulCov = 0;
            long cumulMax = 0;

            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                Hashtable campaignIndex = AppSettings.getCampaignIndex();
                for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                    if (campaignIndex != null) {
                        FilterableTreeNode treeNode = (FilterableTreeNode)campaignIndex.get(
                                TreeNode2.uniqueIdFor((short) 5, id));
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
                Hashtable runIndex = AppSettings.getRunIndex();
                for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                    if (runIndex != null) {
                        FilterableTreeNode treeNode = (FilterableTreeNode)runIndex.get(
                                TreeNode2.uniqueIdFor((short) 6, id));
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

            Hashtable campaignIndex = AppSettings.getCampaignIndex();
            for (int id : (ArrayList<Integer>) requirementNode.getSpecOrTestIds()) {
                if (campaignIndex != null) {
                    FilterableTreeNode treeNode = (FilterableTreeNode)campaignIndex.get(
                            TreeNode2.uniqueIdFor((short) 5, id));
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

}
