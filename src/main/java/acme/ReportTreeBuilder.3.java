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
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Builds the folder trees of assets, documents, requirements, specifications and projects as tree nodes.
 */
public class ReportTreeBuilder implements TreeConstants, NodeConstants, SizeConstants, ReportConstants, IConstants, IConstantsResults {

    HashMap authCompletedCounts;

    HashMap agentsById;

    public HashMap rootFolders;

    public HashMap campaignNames;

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
            if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(assetRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder1 = (CNameAndIdArrayDescriptor) foldersTree.get(assetRootKeyValue);
            // A root ID with no folder data is skipped instead of producing an unnamed node.
            if (rootFolder1 == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder1);

            FilterableTreeNode rootFolder1Node = new FilterableTreeNode(new AssetElement((short) 3, assetRootKeyValue,
                    rootFolder1.name));
            projectTree.add(rootFolder1Node);

            // Every node added to the tree is registered under the same type code so it can be
            // found by key later.
            registerNode((short) 12, rootFolder1Node);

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
                if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(subfolder)) {
                    continue;
                }

                int subfolderId = subfolder;
                // The subfolder's data is read for its name without a null check, so every
                // accessible subfolder ID is expected to be present in the folder map.
                CNameAndIdArrayDescriptor subfolderData = (CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(subfolderId));
                FilterableTreeNode subfolderNode = new FilterableTreeNode(
                        new AssetElement((short) 3, subfolderId, subfolderData.name));
                rootFolderNode.add(subfolderNode);

                registerNode((short) 12, subfolderNode);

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
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "      folder: " + assetIds);
            // An entry that is present is expected to carry a non-null ID list; only a missing
            // entry is skipped.
            for (Iterator it = assetIds.idArray.iterator(); it.hasNext();) {
                int assetOrReusableBugId = ((Integer) it.next()).intValue();

                AssetData assetData = (AssetData) assets.get(Integer.valueOf(assetOrReusableBugId));
                // Items whose data is missing are logged and left out, so one bad ID does not stop
                // the rest of the folder.
                if (assetData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceOptions, true, "[thread utils  ]  ", "missing asset data " +  assetOrReusableBugId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "         asset: " + assetData);
                FilterableTreeNode assetNode = new FilterableTreeNode(new AssetElement((short) 37, assetOrReusableBugId, assetData.name,
                        assetData.status, 1));
                rootFolderNode.add(assetNode);

                registerNode((short) 12, assetNode);
            }
        }

        // directly attach reusable testcases that are contained in this folder
        CNameAndIdArrayDescriptor reusableTestcaseIds = (CNameAndIdArrayDescriptor) folderReusableTestcases.get(folderKey);
        if (reusableTestcaseIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "      folder: " + reusableTestcaseIds);
            for (Iterator it = reusableTestcaseIds.idArray.iterator(); it.hasNext();) {
                int reusableTestcaseId = ((Integer) it.next()).intValue();

                ReusableTestcaseData reusableTestcaseData = (ReusableTestcaseData) reusableTestcases.get(Integer.valueOf(reusableTestcaseId));
                if (reusableTestcaseData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceOptions, true, "[thread utils  ]  ", "missing reusable testcase data " + reusableTestcaseId);
                    continue;
                }
                FilterableTreeNode reusableTestcaseNode = new FilterableTreeNode(
                        new AssetElement((short) 38, reusableTestcaseId, reusableTestcaseData.name));
                rootFolderNode.add(reusableTestcaseNode);

                registerNode((short) 12, reusableTestcaseNode);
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

            if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(documentRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(documentRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new DocumentNodeData((short) 3, documentRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            registerNode((short) 10, rootFolderNode);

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
                if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(i)) {
                    continue;
                }

                int subfolder = i;
                CNameAndIdArrayDescriptor subfolderData = (CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(subfolder));
                FilterableTreeNode subfolderNode = new FilterableTreeNode(
                        new DocumentNodeData((short) 3, subfolder, subfolderData.name));
                rootFolderNode.add(subfolderNode);

                registerNode((short) 10, subfolderNode);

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
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "      folder: " + docIds);
            for (Iterator it = docIds.idArray.iterator(); it.hasNext();) {
                int documentId = ((Integer) it.next()).intValue();

                FreezeStatusDescriptor documentData = (FreezeStatusDescriptor) documents.get(Integer.valueOf(documentId));
                if (documentData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceOptions, true, "[thread utils  ]  ", "missing document data " + documentId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "         document: " + documentData);
                // Document nodes carry the lock flag, number and freeze status, so the tree can
                // show them without another lookup.
                FilterableTreeNode documentNode = new FilterableTreeNode(new DocumentNodeData((short) 30, documentId,
                        documentData.name, documentData.locked, documentData.number, 1, documentData.freezeStatus));
                rootFolderNode.add(documentNode);

                registerNode((short) 10, documentNode);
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

            if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(requirementRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(requirementRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new RequirementNode((short) 3, requirementRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            registerNode((short) 4, rootFolderNode);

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
                if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(requirementFolderKey)) {
                    continue;
                }

                FilterableTreeNode newSubfolder = new FilterableTreeNode(new RequirementNode((short) 3, requirementFolderKey,
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(requirementFolderKey))).name));
                rootFolderNode.add(newSubfolder);

                registerNode((short) 4, newSubfolder);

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
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "      folder: " + requirementIds2);
            for (Iterator it = requirementIds2.idArray.iterator(); it.hasNext();) {
                int requirementId = ((Integer) it.next()).intValue();
                // lookup requirement data for folder requirement ID
                RequirementData reqData = (RequirementData) requirements.get(Integer.valueOf(requirementId));
                if (reqData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceOptions, true, "[thread utils  ]  ", "missing requirement data "
                            +  requirementId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "         requirement: " + reqData);
                // lookup requirement specs IDs for folder requirement ID
                CIdArrayDescriptor reqSpecsIds = (CIdArrayDescriptor) allRequirementSpecs.get(Integer.valueOf(requirementId));
                CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "         specifications: " + reqSpecsIds);

                RequirementNode requirementNode = new RequirementNode((short) 4, requirementId, reqData.name, reqData.status, reqData.priority,
                        reqData.weight, reqData.typeId, reqSpecsIds == null ? new ArrayList() : reqSpecsIds.idArray, reqData.freezeStatus);
                // Coverage is computed before the node is wrapped and registered, so the
                // registered node already carries it.
                computeCoverage(requirementNode);

                // compute data for pie chart; if neither of the statistics directly below is enabled, then don't waste time on computing the statistics
                if (AppSettings.preferences.statisticsRequirementsOnRootNodeEnabled
                        || AppSettings.preferences.statisticsRequirementsOnFolderNodesEnabled) {
                    // this is for status
                    int[] statusAsInt = new int[SizeConstants.SMALL_SIZES.length];
                    // Each statistics array is a one-hot count: the slot matching the status gets
                    // 1 and all others stay 0. A status not found in the table leaves the whole
                    // array at 0 rather than throwing.
                    int statusIndexOf = Arrays.asList(SizeConstants.SMALL_SIZES).indexOf(reqData.status);
                    if (statusIndexOf >= 0) {
                        statusAsInt[statusIndexOf] = 1;
                    }
                    requirementNode.setStatusStatistics(statusAsInt);
                    // this is for priority
                    int[] priorityAsInt = new int[SizeConstants.MEDIUM_SIZES.length];
                    int priorityIndexOf = Arrays.asList(SizeConstants.MEDIUM_SIZES).indexOf(reqData.priority);
                    if (priorityIndexOf >= 0) {
                        priorityAsInt[priorityIndexOf] = 1;
                    }
                    requirementNode.setPriorityStatistics(priorityAsInt);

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
                    requirementNode.setTypeStatistics(typeAsInt);

                }

                FilterableTreeNode requirementFolderNode = new FilterableTreeNode(requirementNode);
                rootFolderNode.add(requirementFolderNode);
                registerNode((short) 4, requirementFolderNode);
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

            if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(requirementRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(requirementRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new SpecificationNode((short) 3, requirementRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            registerNode((short) 5, rootFolderNode);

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
                if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(requirementFolderKey)) {
                    continue;
                }

                FilterableTreeNode requirementNewSubfolder = new FilterableTreeNode(new SpecificationNode((short) 3, //
                        requirementFolderKey, //
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(requirementFolderKey))).name));
                rootFolderNode.add(requirementNewSubfolder);

                registerNode((short) 5, requirementNewSubfolder);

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
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "      folder: " + reqIds);
            for (Iterator it = reqIds.idArray.iterator(); it.hasNext();) {
                int specificationId = ((Integer) it.next()).intValue();
                // lookup specification data for folder specification ID
                SpecificationData specData = (SpecificationData) specifications.get(Integer.valueOf(specificationId));
                if (specData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceOptions, true, "[thread utils  ]  ", "missing specification data " +  specificationId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "         specification: " + specData);
                // lookup with folder specification ID
                CIdArrayDescriptor specTestMapping = (CIdArrayDescriptor) reqTestsMapping.get(Integer.valueOf(specificationId));
                CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "         tests: " + specTestMapping);

                SpecificationNode specificationNode = new SpecificationNode((short) 5, specificationId, specData.name, specData.status,
                        specData.priority, specData.weight, specTestMapping == null ? new ArrayList() : specTestMapping.idArray, specData.freezeStatus);

                // compute coverage and related attributes
                specificationNode.setItemCount(1);
                // The test count is the number of covering test IDs, or 0 when the mapping has
                // none, since an empty list is used in that case.
                specificationNode.setTestCount(specificationNode.getTestIds().size());

                if (!AppSettings.preferences.isCoverageTestStatusAndExecutabilityEnabled()) {
                    // Without test status and executability, the total weight is the priority
                    // weight alone and the earned weight is the specification weight scaled by it;
                    // the coverage is written back unchanged.
                    specificationNode.setTotalWeight((long) ReportStatusPriority.getPriorityWeight(specData.priority));
                    specificationNode.setEarnedWeight((double) specData.weight * ReportStatusPriority.getPriorityWeight(specData.priority));
                    // The coverage value is set back to itself so any side effects of the setter
                    // still apply on this path.
                    specificationNode.setCoverage(specificationNode.coverage);
                } else {
                    Hashtable testMap = AppSettings.getNodeTable();
                    double earnedScore = 0.0;
                    long totalScore = 0;
                    for (Iterator it2 = specificationNode.getTestIds().iterator(); it2.hasNext();) {
                        int testcaseId = ((Integer) it2.next()).intValue();
                        // Without a node table no test can be looked up, so the total stays 0 and
                        // the coverage is not changed.
                        if (testMap != null) {
                            final FilterableTreeNode testNode = (FilterableTreeNode) testMap.get(TreeNode2.getKey((short) 6, testcaseId));
                            // Tests not yet registered in the node table are left out of both
                            // scores instead of counting as zero coverage.
                            if (testNode != null) {
                                TestNode testData = (TestNode) testNode.getUserObject();
                                int coverageRank = TestStatusUtils.getCoverageRank(testData.getCoverageStatus());
                                int executabilityRank = TestStatusUtils.getExecutabilityRank(testData.getExecutabilityStatus());
                                // Integer division: coverage rank 75 and executability rank 50
                                // give 62, not 62.5, so the half point is dropped before
                                // weighting.
                                int testCoverage = (coverageRank + executabilityRank) / 2;
                                totalScore += (long) TestStatusUtils.getConfidence(testData.getConfidenceStatus());
                                // Each found test adds its confidence to the total and weight
                                // times confidence times rank over 100 to the earned score. With
                                // weight 100, confidence 2 and rank 60 this adds 2 to the total
                                // and 120 to the earned score.
                                earnedScore += (double) specData.weight * (TestStatusUtils.getConfidence(testData.getConfidenceStatus()) * testCoverage) / 100.0;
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

                if (AppSettings.preferences.statisticsSpecificationsOnRootNodeEnabled || AppSettings.preferences.statisticsSpecificationsOnFolderNodesEnabled) {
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
                registerNode((short) 5, specificationFolderNode);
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

            if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(projectRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(projectRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            // The name is read from the map again; it is the same entry already checked as not
            // null above.
            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new SpecNode((short) 3, //
                    projectRootKeyValue, // 
                    ((CNameAndIdArrayDescriptor) foldersTree.get(projectRootKeyValue)).name));

            projectTree.add(rootFolderNode);

            registerNode((short) 6, rootFolderNode);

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
                if (!AppSettings.hasFullAccess() && !AppSettings.accessibleFolderIds.contains(projectFolderKey)) {
                    continue;
                }

                FilterableTreeNode newSubfolder = new FilterableTreeNode(new SpecNode((short) 3, projectFolderKey,
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(projectFolderKey))).name));
                rootFolderNode.add(newSubfolder);

                registerNode((short) 6, newSubfolder);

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
            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "      folder: " + rands);
            for (Iterator it = rands.idArray.iterator(); it.hasNext();) {
                int projectId = ((Integer) it.next()).intValue();
                // Projects whose data is missing are logged and skipped, together with their root
                // folders and sprints.
                CNameDescriptor pd = (CNameDescriptor) projects.get(projectId);
                if (pd == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceOptions, true, "[thread utils  ]  ", "missing project data " + projectId);
                    continue;
                }
                String name = pd.name;
                CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "            project: " + projectId + " "  + name);
                SpecNode projectNode = new SpecNode((short) 26, projectId, name);
                FilterableTreeNode fprojectNode = new FilterableTreeNode(projectNode);
                rootFolderNode.add(fprojectNode);

                registerNode((short) 6, fprojectNode);

                // add root folders
                CIdArrayDescriptor childrenFolders = (CIdArrayDescriptor) projectList.get(projectId);
                if (childrenFolders != null) {
                    for (Iterator it2 = childrenFolders.idArray.iterator(); it2.hasNext();) {

                        int rootFolderKey2 = ((Integer) it2.next()).intValue();
                        // Project root folders are not filtered by access and are read without a
                        // null check, so each listed ID must have folder data.
                        CNameAndIdArrayDescriptor rootFolder2 = (CNameAndIdArrayDescriptor) foldersTree.get(rootFolderKey2);
                        CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "            project root folder: " + rootFolder2);
                        FilterableTreeNode rootFolder2NodeX = new FilterableTreeNode(new SpecNode((short) 29, rootFolderKey2, rootFolder2.name));
                        fprojectNode.add(rootFolder2NodeX);

                        registerNode((short) 6, rootFolder2NodeX);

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
                            SprintDescriptor sd3 = (SprintDescriptor) sprintTree.get(sprintId);
                            if (sd3 == null) {
                                CTraceUtils.trace((short) 2, AppSettings.traceOptions, true, "[thread utils  ]  ", "missing sprint data " +  sprintId);
                                continue;
                            }
                            CTraceUtils.trace((short) 4, AppSettings.traceOptions, true, "[thread utils  ]  ", "            sprint: " + sd3);
                            FilterableTreeNode sprintNode3 = new FilterableTreeNode(new SpecNode((short) 28, sprintId, sd3.name, sd3.status));
                            fprojectNode.add(sprintNode3);

                            registerNode((short) 6, sprintNode3);
                        }
                    }
                }
            }
        }
    }
}
