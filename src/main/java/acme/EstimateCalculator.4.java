package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CRequirementCoverageDescriptor;
import com.zenrano.xcommon.type.descriptor.CSpecificationCoverageDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class EstimateCalculator implements ImportTask, CoverageSupport, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults {

    private int nodeCount = 0;
    private final boolean verbose = false;
    private short mode = 0;

	public CRequirementCoverageDescriptor getRequirementCoverage(HttpSession session, int conn_index, String apiParameter_requirementId) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getRequirementN1N2_API(" + apiParameter_requirementId + ")...");

		Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
		Vector companyAccessRights = SessionAuthHelper.getCompanyAccess(session);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting req tree in main thread...");

		Vector nocat_revision_req_link = new Vector();
		nocat_revision_req_link.add(Integer.parseInt(apiParameter_requirementId));

		String treeJSONObject = TreeJsonBuilder.buildTree(session, "", "false", "smart", null);

        // hashMapR holds the requirement data keyed by requirement id. A null value is skipped in
        // the loops below.
        HashMap hashMapR = jsonToRequirementMap(session, conn_index, treeJSONObject, nocat_revision_req_link);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "hashMapRequirements = " + hashMapR);

        HashMap hashMapS;
		// The IN clause is built once and reused by the requirement-to-spec and
		// requirement-to-test queries.
		String requirementIds = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, nocat_revision_req_link, "requirement_id", false);
		String query_incremental = "";
		HashMap hashMapT;
		Iterator hashMapTIterator;

		// per requirement: weight sums (Y3, W3) and weighted coverage sums (Z3, X3)
		HashMap hashMapY3 = new HashMap();
		HashMap hashMapZ3 = new HashMap();
		HashMap hashMapW3 = new HashMap();
		HashMap hashMapX3 = new HashMap();

		// Two models: with specifications enabled, requirements reach tests through
		// specifications. Otherwise requirements link to tests directly. The two result values are
		// computed differently in each branch.
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {

			query_incremental = "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id";

			// replaceAll reads its replacement as a regex replacement, so a '$' or '\' in the tag
			// condition text would be interpreted rather than inserted as is.
			query_incremental = query_incremental.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#requirement_ids#", requirementIds);

			query_incremental = query_incremental.replaceFirst("#conn_index#", "" + conn_index);

			Vector specificationsVector = new Vector();
            HashMap hashMapSFromSpecification = queryIntPairs((short) 1002, query_incremental);

			// This collects the distinct spec ids across all requirements. Vector.contains keeps
			// insertion order but costs linear time per id.
			Iterator specificationKeySetIterator = hashMapSFromSpecification.values().iterator();

			while (specificationKeySetIterator.hasNext()) {

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) specificationKeySetIterator.next();

				for (Integer specification_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
					if (specificationsVector.contains(specification_id) == false) {
						specificationsVector.add(specification_id);
					}
				}
			}

			// Without any linked specification there is nothing to weight, so both figures are 0.
			// This also keeps an empty IN clause out of the later queries.
			if (specificationsVector.size() == 0) {
				return new CRequirementCoverageDescriptor(0.0, 0.0);
			}

			HashMap hashMapSFromSpecification_Test_Data;
			query_incremental = "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#";

			query_incremental = query_incremental.replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationsVector, "table_spec.specification_id", false));

            hashMapSFromSpecification_Test_Data = queryIntPairs((short) 1033, query_incremental);

			/**
			 * specification id, test id
			 */
			query_incremental = "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id";

			query_incremental = query_incremental.replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationsVector, "specification_id", false));

            hashMapS = queryIntPairs((short) 1002, query_incremental);

			Iterator hashMapSIterator = null;

			Vector testVector = new Vector();
			// The distinct test ids linked to any of the collected specs are gathered here and
			// used for the test-data query.
			hashMapSIterator = hashMapS.values().iterator();

			while (hashMapSIterator.hasNext()) {

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapSIterator.next();

				for (Integer test_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
					if (testVector.contains(test_id) == false) {
						testVector.add(test_id);
					}
				}
			}

            HashMap hashMapT_1071 = queryIntPairs((short) 1071,
            "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#"
							.replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id"))
							.replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(
									AppContext.activeTabIndex, testVector, "tt.test_id", false)));

			HashMap hashMapSP = new HashMap();
			HashMap hashMapSQ = new HashMap();
			HashMap hashMapSQFW = new HashMap();

			// per test: average of executability and status percentages (or 100 when disabled)
			Set hashMapT11Set = hashMapT_1071.entrySet();
			Iterator hashMapT11SetIterator = hashMapT11Set.iterator();
			while (hashMapT11SetIterator.hasNext()) {
				Map.Entry hashMapT11Entry = (Map.Entry) hashMapT11SetIterator.next();
				TestCoverageValue testValues = (TestCoverageValue) hashMapT11Entry.getValue();
				if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
					hashMapSP.put(hashMapT11Entry.getKey(), 100);
				} else {
					int test_r_executability_cp = PriorityLabels.getCoveragePercent(testValues.executability);
					int test_r_status_npc = PriorityLabels.normalizeStatus(testValues.status);
					// The two percentages are added and halved in integer arithmetic, so the
					// result is already truncated before Math.round. For example, 75 and 50 give
					// 62, not 63.
					hashMapSP.put(hashMapT11Entry.getKey(), Math.round((test_r_executability_cp + test_r_status_npc) / 2));

				}
			}

			traceCoverageMap("hashMapC1", hashMapSP);

			Iterator hashMapSKeySetIterator = hashMapSFromSpecification_Test_Data.entrySet().iterator();

			while (hashMapSKeySetIterator.hasNext()) {

				Map.Entry aEntry = (Map.Entry) hashMapSKeySetIterator.next();
				SpecificationCoverageValue specificationStatValues = (SpecificationCoverageValue) aEntry.getValue();

				// A spec with no linked tests gets no entry in hashMapSQ or hashMapSQFW, which
				// later makes the division at the requirement level throw and skip that spec.
				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapS.get(aEntry.getKey());

				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList testKeySet = arrayDescriptor.idArray;

				int sum = 0;
				double wsum = 0;
				for (Integer x : (ArrayList<Integer>) testKeySet) {
					if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
						sum += ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
						// With test status disabled, each linked test counts with the spec's own
						// priority weight and coverage, so the test's data is never read. This sum
						// is not divided by 100, unlike the requirement-level sums.
						wsum += (double) specificationStatValues.coverage
								* ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
						continue;
					}
					TestCoverageValue testValues = (TestCoverageValue) hashMapT_1071.get(x);
					if (testValues != null) {
						sum += PriorityLabels.nextLevel(testValues.priority);
						// Coverage times test weight times the test's percent from hashMapSP,
						// divided by 100. For example, coverage 80, weight 2 and percent 50 give
						// 80. A test missing from hashMapT_1071 adds neither weight nor coverage.
						wsum += (double) specificationStatValues.coverage * PriorityLabels.nextLevel(testValues.priority)
								* (Integer) hashMapSP.get(x) / 100.0;
					}
				}

				hashMapSQ.put(aEntry.getKey(), sum);
				hashMapSQFW.put(aEntry.getKey(), wsum);
			}
            traceCoverageMap("hashMapW2", hashMapSQ);
			traceCoverageValues("hashMapX2", hashMapSQFW);

			Iterator TIterator_0038 = hashMapR.entrySet().iterator();
			while (TIterator_0038.hasNext()) {

				Map.Entry aEntry = (Map.Entry) TIterator_0038.next();
                RequirementCoverageValue requirementStatValues = (RequirementCoverageValue) aEntry.getValue();

				if (requirementStatValues == null) {
					continue;
				}

				Integer aKey = (Integer) aEntry.getKey();

				// A requirement with no specification link is left out of Y3 and Z3, so its
				// figures fall back to 0 at the end.
				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapSFromSpecification.get(aKey);
				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList specificationKeySet = arrayDescriptor.idArray;

				int sum = 0;
				double wsum = 0;
				for (Integer k : (ArrayList<Integer>) specificationKeySet) {
					if (!AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {
						sum += RequirementPriorityWeights.getCoverageWeight(requirementStatValues.priority);
						// Here the value is divided by 100, so Z3 / Y3 works out to coverage / 100
						// when spec status is ignored. For example, coverage 80 gives 0.8, which
						// scales the spec totals at the next step.
						wsum += (double) requirementStatValues.coverage * RequirementPriorityWeights.getCoverageWeight(requirementStatValues.priority) / 100.0;
						continue;
					}
					SpecificationCoverageValue specificationStatValues = (SpecificationCoverageValue) hashMapSFromSpecification_Test_Data.get(k);
					if (specificationStatValues != null) {
						sum += ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
						// The spec's status percent scales the requirement's coverage, so a spec
						// whose status percent is 0 adds weight to Y3 but no coverage to Z3.
						wsum += (double) requirementStatValues.coverage
								* ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority)
								* ReportStatusPriority.getStatusCoveragePercent(specificationStatValues.status) / 100.0;
					}
				}

				hashMapY3.put(aKey, sum);
				hashMapZ3.put(aKey, wsum);
			}

            traceCoverageMap("hashMapY3", hashMapY3);
			traceCoverageValues("hashMapZ3", hashMapZ3);

			// combine each requirement's own coverage ratio with its specifications' coverage
			Iterator r_iterator_again = hashMapR.entrySet().iterator();
			while (r_iterator_again.hasNext()) {

				Map.Entry aEntry = (Map.Entry) r_iterator_again.next();

				RequirementCoverageValue requirementStatValues = (RequirementCoverageValue) aEntry.getValue();

				if (requirementStatValues == null) {
					continue;
				}

				Integer aKey = (Integer) aEntry.getKey();

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapSFromSpecification.get(aKey);
				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList specificationKeySet = arrayDescriptor.idArray;

				int totalh6 = 0;
				double totalh7 = 0;
				for (Integer k : (ArrayList<Integer>) specificationKeySet) {
					try {
						totalh6 += (Integer) hashMapSQ.get(k);
						// Each term scales the spec's weighted test coverage by the requirement's
						// average coverage (Z3 / Y3), so Y3 and Z3 for the requirement must be
						// filled before this loop. A missing map entry or a null unboxing throws,
						// and the empty catch then skips only that spec's term, so W3 can include
						// a spec's weight while X3 leaves out its coverage.
						totalh7 += (Double) hashMapZ3.get(aKey) / (Integer) hashMapY3.get(aKey)
								* (Double) hashMapSQFW.get(k) / 100.0;
					} catch (Exception ex) {
					}
				}

				hashMapW3.put(aKey, totalh6);
				hashMapX3.put(aKey, totalh7);
			}
			traceCoverageMap("hashMapW3", hashMapW3);
			traceCoverageValues("hashMapX3", hashMapX3);

		} else {

			/**
			 * Query: 1 k=req, v=tcs
			 */
			query_incremental = "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id";

			query_incremental = query_incremental.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#requirement_ids#", requirementIds);

			query_incremental = query_incremental.replaceFirst("#conn_index#", "" + conn_index);

            hashMapT = queryIntPairs((short) 1002, query_incremental);

			hashMapTIterator = null;

			Vector testVector = new Vector();
			hashMapTIterator = hashMapT.values().iterator();

			while (hashMapTIterator.hasNext()) {

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapTIterator.next();

				for (Integer test_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
					if (testVector.contains(test_id) == false) {
						testVector.add(test_id);
					}
				}
			}

			// With no linked tests the result is 0, and this avoids building a test query with an
			// empty id list.
			if (testVector.size() == 0) {
				return new CRequirementCoverageDescriptor(0.0, 0.0);
			}

			HashMap hashMapT_1071 = queryIntPairs((short) 1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testVector, "tt.test_id", false)));

			HashMap hashMapSP = new HashMap();

			Set hashMapT11Set = hashMapT_1071.entrySet();
			Iterator hashMapT11SetIterator = hashMapT11Set.iterator();
			while (hashMapT11SetIterator.hasNext()) {
				Map.Entry hashMapT11Entry = (Map.Entry) hashMapT11SetIterator.next();
				TestCoverageValue w = (TestCoverageValue) hashMapT11Entry.getValue();
				if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
					hashMapSP.put(hashMapT11Entry.getKey(), 100);
				} else {
					int test_r_executability_cp = PriorityLabels.getCoveragePercent(w.executability);
					int test_r_status_npc = PriorityLabels.normalizeStatus(w.status);
					hashMapSP.put(hashMapT11Entry.getKey(), Math.round((test_r_executability_cp + test_r_status_npc) / 2));

				}
			}

			traceCoverageMap("hashMapC1", hashMapSP);

			Iterator requirementKeySetIterator = hashMapR.entrySet().iterator();

			while (requirementKeySetIterator.hasNext()) {

				Map.Entry aEntry = (Map.Entry) requirementKeySetIterator.next();
				RequirementCoverageValue requirementStatValues = (RequirementCoverageValue) aEntry.getValue();

				Integer aKey = (Integer) aEntry.getKey();

				if (requirementStatValues == null) {
					continue;
				}

				// A requirement without linked tests gets no W3 or X3 entry, and the final
				// division throws and yields 0.
				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapT.get((Integer) aEntry.getKey());
				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList testKeySet = arrayDescriptor.idArray;

				int sum = 0;
				double wsum = 0;
				for (Integer k : (ArrayList<Integer>) testKeySet) {
					if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
						// With test status disabled, the requirement's own priority weight and
						// coverage are counted once per linked test, so the ratio reduces to
						// coverage / 100.
						sum += RequirementPriorityWeights.getCoverageWeight(requirementStatValues.priority);
						wsum += (double) requirementStatValues.coverage * RequirementPriorityWeights.getCoverageWeight(requirementStatValues.priority) / 100.0;
						continue;
					}
					TestCoverageValue w = (TestCoverageValue) hashMapT_1071.get(k);
					if (w != null) {
						sum += PriorityLabels.nextLevel(w.priority);
						wsum += (double) requirementStatValues.coverage * PriorityLabels.nextLevel(w.priority)
								* (Integer) hashMapSP.get(k) / 100.0;
					}
				}

				hashMapW3.put(aKey, sum);
				hashMapX3.put(aKey, wsum);
			}

			traceCoverageMap("hashMapW3", hashMapW3);
			traceCoverageValues("hashMapX3", hashMapX3);

		}

		// This throws NumberFormatException on a non-numeric id, as the parse at the top of the
		// method already does.
		Integer requirementId = Integer.parseInt(apiParameter_requirementId);
		double hmx = 0;
		double hmy = 0;

		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {

			try {
				// Division of a boxed Double by an Integer gives floating point, so Y3 = 0 with Z3
				// = 0 gives NaN, which is reset to 0 below. A missing key throws
				// NullPointerException, which is swallowed and leaves hmx at 0.
				hmx = (Double) hashMapZ3.get(requirementId) / (Integer) hashMapY3.get(requirementId);
			} catch (Exception ex) {
			}

			try {
				// Second figure: the specification-weighted test coverage for the requirement, X3
				// / W3. It is only computed when specifications are in the lifecycle, and
				// otherwise hmy stays 0.
				hmy = (Double) hashMapX3.get(requirementId) / (Integer) hashMapW3.get(requirementId);
			} catch (Exception ex) {
			}

		} else {

			try {
				// Without specifications there is one figure, test-weighted coverage X3 / W3. For
				// example, two tests of weight 3 with coverage 80 and test percentages 100 and 50
				// give X3 = 240 + 120 = 360, W3 = 6 and hmx = 60.
				hmx = (Double) hashMapX3.get(requirementId) / (Integer) hashMapW3.get(requirementId);
			} catch (Exception ex) {
			}
		}

		// NaN comes from 0.0 / 0, when a requirement has links but every weight is zero. Only NaN
		// is cleared here, so a nonzero sum over a zero weight would still give Infinity.
		if (Double.isNaN(hmx)) {
			hmx = 0;
		}
		if (Double.isNaN(hmy)) {
			hmy = 0;
		}

		CRequirementCoverageDescriptor descriptor = new CRequirementCoverageDescriptor(hmx, hmy);

		return descriptor;

	}

	public CSpecificationCoverageDescriptor getSpecificationCoverage(HttpSession session,

	String specificationId) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getSpecificationN1_API()...");

		Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
		Vector companyAccessRights = SessionAuthHelper.getCompanyAccess(session);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting spec tree in main thread...");

		Vector nocat_revision_req_link = new Vector();
		nocat_revision_req_link.add(Integer.parseInt(specificationId));

        HashMap hashMapUSagainMapS_Short = queryIntPairs((short) 1033,
        		"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#"
        				.replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + session.getAttribute("timetag_id")))
        				.replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(
        						AppContext.activeTabIndex, nocat_revision_req_link, "table_spec.specification_id", false)));

		Vector testVector = new Vector();
        HashMap hashMapUSagainMapS_TRP1003;
        HashMap hashMapT;

		String requirementIds = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, nocat_revision_req_link, "specification_id", false);

		String query_incremental = "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id";

		query_incremental = query_incremental.replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("" + session.getAttribute("timetag_id")));

		query_incremental = query_incremental.replaceFirst("#specification_ids#", requirementIds);

		hashMapT = queryIntPairs((short) 1002, query_incremental);

		Iterator hashMapTIterator = null;

		hashMapTIterator = hashMapT.values().iterator();

		while (hashMapTIterator.hasNext()) {

			CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapTIterator.next();

			for (Integer test_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
				if (testVector.contains(test_id) == false) {
					testVector.add(test_id);
				}
			}
		}

		// A specification with no linked tests reports 0 coverage before any test data is queried.
		if (testVector.size() == 0) {
			return new CSpecificationCoverageDescriptor(0.0);
		}

		String query_incremental2 = "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testVector, "tt.test_id", false));

        hashMapUSagainMapS_TRP1003 = queryIntPairs((short) 1071, query_incremental2);

		HashMap hashMapSP2 = new HashMap();
		HashMap hashMapSQ2 = new HashMap();
		HashMap hashMapSQFW2 = new HashMap();

		// per test: average of executability and status percentages (or 100 when disabled)
		for (Map.Entry aEntry : (Set<Map.Entry>) hashMapUSagainMapS_TRP1003.entrySet()) {
			TestCoverageValue w = (TestCoverageValue) aEntry.getValue();

			if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
				hashMapSP2.put(aEntry.getKey(), 100);
			} else {
				int test_r_executability_cp = PriorityLabels.getCoveragePercent(w.executability);
				int test_r_status_npc = PriorityLabels.normalizeStatus(w.status);
				hashMapSP2.put(aEntry.getKey(), Math.round((test_r_executability_cp + test_r_status_npc) / 2));

			}
		}

		traceCoverageMap("hashMapC1", hashMapSP2);

		Iterator dimmacIterator = hashMapUSagainMapS_Short.entrySet().iterator();

		while (dimmacIterator.hasNext()) {

			Map.Entry aEntry = (Map.Entry) dimmacIterator.next();

			SpecificationCoverageValue specificationStatValues = (SpecificationCoverageValue) aEntry.getValue();

			Integer aKey = (Integer) aEntry.getKey();

			CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapT.get(aKey);

			if (arrayDescriptor == null) {
				continue;
			}

			ArrayList testKeySet = arrayDescriptor.idArray;

			int sum = 0;
			double wsum = 0;
			for (Integer k : (ArrayList<Integer>) testKeySet) {
				if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
					sum += ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
					wsum += (double) specificationStatValues.coverage
							* ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
					continue;
				}
				TestCoverageValue w = (TestCoverageValue) hashMapUSagainMapS_TRP1003.get(k);
				if (w != null) {
					sum += PriorityLabels.nextLevel(w.priority);
					wsum += (double) specificationStatValues.coverage * PriorityLabels.nextLevel(w.priority)
							* (Integer) hashMapSP2.get(k) / 100.0;
				}
			}

			hashMapSQ2.put(aKey, sum);
			hashMapSQFW2.put(aKey, wsum);

		}

		traceCoverageMap("hashMapW2", hashMapSQ2);

		traceCoverageValues("hashMapX2", hashMapSQFW2);

		int parent_id = Integer.parseInt(specificationId);
		double hmx = 0;

		try {
			// The spec's coverage is the weighted sum over its total weight. A spec with no links,
			// or one absent from the spec data query, has no entry, so the resulting exception
			// leaves 0.
			hmx = (Double) hashMapSQFW2.get(parent_id) / (Integer) hashMapSQ2.get(parent_id);
		} catch (Exception ex) {
		}

		if (Double.isNaN(hmx)) {
			hmx = 0;
		}

		CSpecificationCoverageDescriptor descriptor = new CSpecificationCoverageDescriptor(hmx);

		return descriptor;
		
	}

	/**
	 * Entries are only written at trace level 4, and map iteration order is unspecified.
	 */
	private void traceCoverageMap(String coverageVarName, HashMap mapToPrint) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "-------- " + coverageVarName + " ----------");
		for (Map.Entry entry: (Set<Map.Entry>)mapToPrint.entrySet()) {
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", " > " + entry.getKey() + " =\t" + entry.getValue());
		}
	}

	private void traceCoverageValues(String coverageVarName, HashMap hashMapX) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "-------- " + coverageVarName + " ----------");
		for (Map.Entry entry: (Set<Map.Entry>)hashMapX.entrySet()) {
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", " > " + entry.getKey() + " =\t" + entry.getValue());
		}
	}

}
