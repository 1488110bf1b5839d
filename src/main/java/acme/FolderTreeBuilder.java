package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CSutCoverageDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class FolderTreeBuilder implements ImportTask, SessionSqlQueries, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults {
    private int 				       nodeCount = 0;
    private final boolean 	           verbose = false;    
    private short mode = 0;
    
    
    
    
    /**
     * Computes the requirement, specification and test coverage of a SUT.
     */
    public CSutCoverageDescriptor getSutCoverage(String sutId) {
        
        final String TRACE_MARKER = "[thread utils  ]  ";
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, TRACE_MARKER, "[-] calling getSutN1N2N3_API("+sutId+")...");
        // only a numeric id is put into the SQL statements
        String sutIdNumber = String.valueOf(Integer.parseInt(sutId));
        // SUT data
        HashMap hashMapn1n2n3 = queryIntPairs((short) 1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE table_sut.sut_id=#sut_id# #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("10")).replaceFirst("#sut_id#", sutIdNumber));
        
        // hashMapRequirements : requirement_id -> requirement data
        HashMap[] hashMapRequirements = new HashMap[AppContext.requirementConfigBackup.nbConnectors];

        // hashMapSpecifications : specification_id -> specification data
        HashMap[] hashMapSpecifications = new HashMap[AppContext.requirementConfigBackup.nbConnectors];

        // hashMapTests : test_id -> test data
        HashMap[] hashMapTests = new HashMap[AppContext.requirementConfigBackup.nbConnectors];
        
        // link tables
        HashMap[] hashMapn1n2 = new HashMap[AppContext.requirementConfigBackup.nbConnectors];   // key: sut id     value : list of requirement id
        HashMap[] hashMapn4n2 = new HashMap[AppContext.requirementConfigBackup.nbConnectors];   // key: specification id value : list of test id
        HashMap[] hashMapn2n4 = new HashMap[AppContext.requirementConfigBackup.nbConnectors];   // key: requirement id   value : list of specification id (list of test id if specifications are not in the lifecycle)

        CCalendarUtils.getCurrentTimeMillis();
        Vector requirements;
        String syncSessionIdKey = ServiceRegistry.getSyncService().getSyncKey();
        
        CIdArrayDescriptor descriptor;
        for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, TRACE_MARKER, "================================ index="+index+" =======================================");
            // sutIdNumber holds only digits, and the connector index is appended the same way.
            // Neither can alter the statement structure.
            hashMapn1n2[index] = queryIntPairs((short) 1002, "SELECT DISTINCT sut_id, requirement_id FROM table_sut_req, table_sut_req_tag WHERE sut_id=#sut_id# AND conn_index=#conn_index# #condition_current_link_sut_req# ORDER BY requirement_id".replaceAll("#condition_current_link_sut_req#", SqlQueryBuilder.sutReqTagCondition("10")).replaceFirst("#sut_id#", sutIdNumber).replaceFirst("#conn_index#", ""+index));
            // A null descriptor means the SUT has no requirement on this connector. That
            // connector's requirement, specification and test maps then stay null, and the later
            // stages check for this.
            descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(Integer.parseInt(sutId));
            if (descriptor != null) {
                requirements = new Vector(descriptor.idArray);

                HashMap requirementsSutIds = null;
                HashMap specificationsSutIds = null;
                // Requirement details are read through the sync service using the current sync
                // key, not through SQL.
                hashMapRequirements[index] = jsonToRequirementMap(null, index, syncSessionIdKey, requirements);
               
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, TRACE_MARKER, "hashMapRequirements = "+hashMapRequirements);
                
                if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                    hashMapn2n4[index] = queryIntPairs((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "requirement_id", false)).replaceFirst("#conn_index#", ""+index));
                    
                    // find all unique specification ids
                    requirements = new Vector();
                    // The requirements vector is reused to collect distinct specification ids.
                    // Vector.contains is linear, so this collection is quadratic in the number of
                    // ids.
                    descriptor = null;
                    for (Iterator iter = hashMapn2n4[index].values().iterator(); iter.hasNext();) {
                        descriptor = (CIdArrayDescriptor)iter.next();
                        for (Iterator iter_int = descriptor.idArray.iterator(); iter_int.hasNext();) {
                            Integer specId = (Integer)iter_int.next();
                            int specIdInt = specId.intValue();
                            if (!requirements.contains(specIdInt)) {
                                requirements.add(specIdInt);
                            }   // if 
                        }   // for ids
                    }   // for descriptors

                    // Both specification queries use the same distinct id list built just above.
                    hashMapSpecifications[index] = queryIntPairs((short) 1033, "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "table_spec.specification_id", false)));
                    hashMapn4n2[index] = queryIntPairs((short) 1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "specification_id", false)));

                    // find all unique test ids
                    requirements = new Vector();
                    // The vector is refilled, this time with distinct test ids from the
                    // specification-to-test links.
                    descriptor = null;
                    for (Iterator iter = hashMapn4n2[index].values().iterator(); iter.hasNext();) {
                        descriptor = (CIdArrayDescriptor)iter.next();
                        for (Iterator iter_int = descriptor.idArray.iterator(); iter_int.hasNext();) {
                            Integer testId = (Integer)iter_int.next();
                            int testIdInt = testId.intValue();
                            if (!requirements.contains(testIdInt)) {
                                requirements.add(testIdInt);
                            }   // if 
                        }   // for ids
                    }   // for descriptors

                    // The nested count adds the number of cases per test. Test data is filtered on
                    // time tag 10, the same value passed to the other tag conditions.
                    hashMapTests[index] = queryIntPairs((short) 1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "10").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "tt.test_id", false)));
                } // if use of spec
                else {  // simple case, no spec
                    // Without specifications, requirements link directly to tests. hashMapn2n4
                    // then maps requirement id to test ids.
                    hashMapn2n4[index] = queryIntPairs((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "requirement_id", false)).replaceFirst("#conn_index#", ""+index));

                    // find all unique test ids
                    requirements = new Vector();
                    descriptor = null;
                    for (Iterator iter = hashMapn2n4[index].values().iterator(); iter.hasNext();) {
                        descriptor = (CIdArrayDescriptor)iter.next();
                        for (Iterator iter_int = descriptor.idArray.iterator(); iter_int.hasNext();) {
                            Integer testId = (Integer)iter_int.next();
                            int testIdInt = testId.intValue();
                            if (!requirements.contains(testIdInt)) {
                                requirements.add(testIdInt);
                            }   // if 
                        }   // for ids
                    }   // for descriptors

                    hashMapTests[index] = queryIntPairs((short) 1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "10").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "tt.test_id", false)));
                }
            }   // if requirement(s) found for this sut
        }   // for each connector        
        
        // begin coverage computation
        HashMap hashMapC1 = new HashMap();
        // W2 and X2 hold, per specification id, the summed weight and weighted value from its
        // linked tests. Y3/Z3 and W3/X3 hold, per connector and requirement id, the same pair at
        // specification level and at test level. Y4/Z4, W4/X4 and U4/V4 hold the SUT's pair at
        // requirement, specification and test level. Each ratio value/weight is a percentage.
        HashMap hashMapW2 = new HashMap(), hashMapX2 = new HashMap();
        HashMap hashMapY3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors], hashMapZ3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors], hashMapW3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors], hashMapX3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors];
        HashMap hashMapY4 = new HashMap(), hashMapZ4 = new HashMap(), hashMapW4 = new HashMap(), hashMapX4 = new HashMap();
        HashMap hashMapU4 = new HashMap(), hashMapV4 = new HashMap();
        
        Map.Entry entry;

        TestDetails entry_tda1;
        SpecificationData entry_spa1;
        Integer entry_spa2;
        ArrayList idArray;
        RequirementData entry_red1;
        Integer entry_red2;
        SutRecord entry_sur1;
        
        int value_i, sum;
        double value_d;
        // Stage A
        for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
            if (hashMapTests[index] != null) {
                for (Iterator iter = hashMapTests[index].entrySet().iterator(); iter.hasNext();) {
                    entry = (Map.Entry)iter.next();
                    // Test ids are keyed across all connectors, so the first connector holding a
                    // test fixes its C1 value. Later duplicates are ignored.
                    if (!hashMapC1.containsKey(entry.getKey())) {
                        entry_tda1 = (TestDetails)entry.getValue();
                        
                        if (AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                            // C1 is the mean of the status percent and the normalized
                            // executability. For example, 80 and 60 give 70.
                            hashMapC1.put(entry.getKey(), new Integer((Math.round((TestStatusUtils.getCoveragePercent(entry_tda1.status)+TestStatusUtils.normalizeStatus(entry_tda1.executability)) / 2))));
                        } else {
                            // Without status and executability, every test counts as fully
                            // covering.
                            hashMapC1.put(entry.getKey(), new Integer(100));    // assume it as a value of 100
                        }
                    } // if
                }// for
            } // if
        } // for
        traceCoverageMap("hashMapC1", hashMapC1);


        // Stage B
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                if (hashMapSpecifications[index] != null) {
                    for (Iterator iter = hashMapSpecifications[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        // As with tests, a specification id already computed for an earlier
                        // connector is not recomputed.
                        if (!hashMapW2.containsKey(entry.getKey()) && !hashMapX2.containsKey(entry.getKey())) {
                            entry_spa1 = (SpecificationData)entry.getValue();
                            // A specification with no linked tests gets no W2/X2 entry. Later
                            // stages then miss it through their empty catch blocks.
                            descriptor = (CIdArrayDescriptor)hashMapn4n2[index].get(entry.getKey());
                            if (descriptor == null) {
                                continue;
                            }   // if 
                            idArray = descriptor.idArray;
                            sum = 0;
                            value_d = 0;
                            for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                                entry_spa2 = (Integer)iter_int.next();
                                if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                                    sum += ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority);
                                    // This sum is in coverage times weight units with no division
                                    // by 100. Stage C divides its equivalent by 100.
                                    value_d += (double) entry_spa1.coverage * ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority);
                                }   // if not test status + executability
                                else {
                                    // Test ids not returned by the test query have no details, so
                                    // they add neither weight nor value.
                                    entry_tda1 = (TestDetails)hashMapTests[index].get(entry_spa2);                                   
                                    if (entry_tda1 != null) {
                                        sum += TestStatusUtils.nextLevel(entry_tda1.priority);
                                        // The spec coverage is scaled by the test's weight and by
                                        // its C1 percent. For example, coverage 100, weight 2 and
                                        // C1 70 add 140.
                                        value_d += (double) entry_spa1.coverage * TestStatusUtils.nextLevel(entry_tda1.priority) * ((Integer)hashMapC1.get(entry_spa2)).intValue() / 100.0;
                                    }   // if 
                                }   // else
                            }   // for test ids
                            hashMapW2.put(entry.getKey(), new Integer(sum));
                            hashMapX2.put(entry.getKey(), new Double(value_d));
                        }   // if not already done
                    }   // for specifications by connector
                }   // if existing specifications
            }   // for all connectors

            traceCoverageMap("hashMapW2", hashMapW2);
            traceCoverageValues("hashMapX2", hashMapX2);




            // Stage C
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                // Y3 and Z3 are created for every connector, even one without requirements. Stage
                // D and Stage F can then index them without a null check; only their entries may
                // be missing.
                hashMapY3[index] = new HashMap();
                hashMapZ3[index] = new HashMap();
                if (hashMapRequirements[index] != null) {
                    for (Iterator iter = hashMapRequirements[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        entry_red1 = (RequirementData)entry.getValue();
                        // Requirements whose data could not be loaded are skipped and get no entry
                        // in any per-requirement map.
                        if (entry_red1 == null) {
                            continue;
                        }   // if no data

                        // A requirement with no linked specification gets no Y3/Z3 entry. Its
                        // Stage D lookups then fail and are skipped.
                        descriptor = (CIdArrayDescriptor)hashMapn2n4[index].get(entry.getKey());
                        if (descriptor == null) {   // if no linked spec, move next
                            continue;
                        }   // if 
                        idArray = descriptor.idArray;
                        sum = 0;
                        value_d = 0;
                        for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                            entry_red2 = (Integer)iter_int.next();

                            if (!AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {
                                sum += CoverageWeights.getPriorityCoverageWeight(entry_red1.priority);
                                // Without specification status, each linked spec just repeats the
                                // requirement's own coverage and priority weight. The ratio Z3/Y3
                                // therefore equals that coverage.
                                value_d += (double) entry_red1.coverage * CoverageWeights.getPriorityCoverageWeight(entry_red1.priority) / 100.0;
                            }   // if not spec status
                            else {
                                entry_spa1 = (SpecificationData)hashMapSpecifications[index].get(entry_red2);
                                if (entry_spa1 != null) {
                                    sum += ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority);
                                    // With specification status in use, both the spec's priority
                                    // weight and its status percent scale the requirement
                                    // coverage.
                                    value_d += (double) entry_red1.coverage * ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority) * ReportStatusPriority.getStatusCoveragePercent(entry_spa1.status) / 100.0;
                                }
                            }   // else
                        }   // for spec ids


                        hashMapY3[index].put(entry.getKey(), new Integer(sum));
                        hashMapZ3[index].put(entry.getKey(), new Double(value_d));
                    }   // for entries
                }   // if not null
                traceCoverageMap("hashMapY3[" + index + "]", hashMapY3[index]);
                traceCoverageValues("hashMapZ3[" + index + "]", hashMapZ3[index]);
            }   // for all connectors

            // Stage D
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                hashMapW3[index] = new HashMap();
                hashMapX3[index] = new HashMap();
                if (hashMapRequirements[index] != null) {
                    for (Iterator iter = hashMapRequirements[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        entry_red1 = (RequirementData)entry.getValue();
                        if (entry_red1 == null) {
                            continue;
                        }
                        value_i = ((Integer)entry.getKey()).intValue();

                        // The key is unboxed to an int here and re-autoboxed for the lookup. This
                        // matches the Integer keys used elsewhere.
                        descriptor = (CIdArrayDescriptor)hashMapn2n4[index].get(value_i);
                        if (descriptor == null) {   // if no linked spec, move next
                            continue;
                        }   // if 
                        idArray = descriptor.idArray;
                        sum = 0;
                        value_d = 0;
                        for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                            entry_red2 = (Integer)iter_int.next();


                            try {
                                // The weight is added before the value expression is evaluated. If
                                // the spec has a W2 entry but a later lookup is missing, its
                                // weight still counts while its value is dropped by the empty
                                // catch.
                                sum += ((Integer)hashMapW2.get(entry_red2)).intValue();
                                // Z3/Y3 is the requirement's specification-level percentage, which
                                // scales the spec's value from X2. For example, Z3=150.0 and Y3=3
                                // give 50; with X2=80 this adds 50*80/100=40. A spec with no W2/X2
                                // entry (no linked tests) throws a NullPointerException and is
                                // skipped.
                                value_d += (((Double)hashMapZ3[index].get(value_i)).doubleValue() / ((Integer)hashMapY3[index].get(value_i)).intValue() * ((Double)hashMapX2.get(entry_red2)).doubleValue()) / 100;

                            } catch (Exception e) {}    // missing entry
                        }   // for spec ids


                        hashMapW3[index].put(entry.getKey(), new Integer(sum));
                        hashMapX3[index].put(entry.getKey(), new Double(value_d));

                    }   // for entries
                }   // if not null
                traceCoverageMap("hashMapW3[" + index + "]", hashMapW3[index]);
                traceCoverageValues("hashMapX3[" + index + "]", hashMapX3[index]);
            }   // for all connectors
        }   // if spec in lifecycle
        else {
            // begin Stage D : if simple case, no spec
            // D.  stage C and D (integrated)
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                hashMapW3[index] = new HashMap();
                hashMapX3[index] = new HashMap();
                if (hashMapRequirements[index] != null) {
                    for (Iterator iter = hashMapRequirements[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        entry_red1 = (RequirementData)entry.getValue();
                        if (entry_red1 == null) {
                            continue;
                        }   // if no data

                        value_i = ((Integer)entry.getKey()).intValue();
                        descriptor = (CIdArrayDescriptor)hashMapn2n4[index].get(value_i);
                        if (descriptor == null) {
                            continue;
                        }   // if 
                        idArray = descriptor.idArray;
                        sum = 0;
                        value_d = 0;
                        for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                            entry_red2 = (Integer)iter_int.next();
                            if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                                sum += CoverageWeights.getPriorityCoverageWeight(entry_red1.priority);
                                // Without status and executability, every linked test repeats the
                                // requirement's coverage and weight, so X3/W3 equals that
                                // coverage.
                                value_d += (double) entry_red1.coverage * CoverageWeights.getPriorityCoverageWeight(entry_red1.priority) / 100.0;
                            }   // if not test status + executability
                            else {
                                entry_tda1 = (TestDetails)hashMapTests[index].get(entry_red2);
                                if (entry_tda1 != null) {
                                    sum += TestStatusUtils.nextLevel(entry_tda1.priority);
                                    // C1 is filled from every connector's test map, so any test
                                    // found in hashMapTests[index] has a C1 entry.
                                    value_d += (double) entry_red1.coverage * TestStatusUtils.nextLevel(entry_tda1.priority) * ((Integer)hashMapC1.get(entry_red2)).intValue() / 100.0;
                                }
                            }   // else
                        }   // for test ids


                        hashMapW3[index].put(entry.getKey(), new Integer(sum));
                        hashMapX3[index].put(entry.getKey(), new Double(value_d));

                    }   // for entries
                }   // if not null
                traceCoverageMap("hashMapW3[" + index + "]", hashMapW3[index]);
                traceCoverageValues("hashMapX3[" + index + "]", hashMapX3[index]);
            }   // for all connectors
        }   // else : not spec in lifecycle
        // end Stage D


        // Stage E
        for (Iterator iter = hashMapn1n2n3.entrySet().iterator(); iter.hasNext();) {
            entry = (Map.Entry)iter.next();
            entry_sur1 = (SutRecord)entry.getValue();
            if (entry_sur1 == null) {
                continue;
            }
            sum = 0;
            value_d = 0;

            // get value
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                // SUT keys come from the SUT query. Each connector's link map is keyed by the same
                // SUT id.
                descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(entry.getKey());
                if (descriptor == null) {   // if no linked requirement, move next
                    continue;
                }   // if 
                idArray = descriptor.idArray;
                if (!AppContext.applicationConfigBackup.isCoverageRequirementStatusEnabled()) {
                    // When requirement status is not used, the SUT's own coverage stands alone
                    // with weight 1. The break stops at the first connector that has linked
                    // requirements, so Z4/Y4 equals that coverage.
                    sum = 1;
                    value_d = entry_sur1.coverage;
                    break;
                }   // if not req status
                else {
                    for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                        entry_red2 = (Integer)iter_int.next(); 
                        entry_red1 = (RequirementData)hashMapRequirements[index].get(entry_red2);
                        if (entry_red1 != null) {
                            sum += CoverageWeights.getPriorityCoverageWeight(entry_red1.priority);
                            // Each linked requirement contributes the SUT coverage times its
                            // priority weight times its status percent, divided by 100. For
                            // example, coverage 100, weight 2 and status 50 add 100, against a
                            // weight of 2.
                            value_d += (double) entry_sur1.coverage * CoverageWeights.getPriorityCoverageWeight(entry_red1.priority) * CoverageWeights.getStatusCoveragePercent(entry_red1.status) / 100.0;
                        }   // if
                    }   // for all requirement ids
                }   // else req status enabled
            }   // for each connector

            // store value
            hashMapY4.put(entry.getKey(), new Integer(sum));
            hashMapZ4.put(entry.getKey(), new Double(value_d));
        }   // for all sut

        traceCoverageMap("hashMapY4", hashMapY4);
        traceCoverageValues("hashMapZ4", hashMapZ4);



        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            // Stage F  using Y3 and Z3
            for (Iterator iter = hashMapn1n2n3.entrySet().iterator(); iter.hasNext();) {
                entry = (Map.Entry)iter.next();
                sum = 0;
                value_d = 0;

                // get value
                for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                    descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(entry.getKey());
                    if (descriptor == null) {   // if no linked requirement, move next
                        continue;
                    }   // if 
                    idArray = descriptor.idArray;
                    for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                        entry_red2 = (Integer)iter_int.next(); 

                        try {
                            sum += ((Integer)hashMapY3[index].get(entry_red2)).intValue();
                            // Z4/Y4 is the SUT's requirement-level percentage and scales each
                            // requirement's Z3. For example, Z4/Y4 = 80 and Z3 = 60.0 add 48. A
                            // requirement with no Y3 entry throws and is skipped entirely, because
                            // the sum line comes first.
                            value_d += (((Double)hashMapZ4.get(entry.getKey())).doubleValue() / ((Integer)hashMapY4.get(entry.getKey())).intValue() * ((Double)hashMapZ3[index].get(entry_red2)).doubleValue()) / 100;

                        } catch (Exception e) {}    // missing entry

                    }   // for all requirement ids
                }   // for each connector

                // store value
                hashMapW4.put(entry.getKey(), new Integer(sum));
                hashMapX4.put(entry.getKey(), new Double(value_d));
            }   // for all sut


            traceCoverageMap("hashMapW4", hashMapW4);
            traceCoverageValues("hashMapX4", hashMapX4);
        }   // if spec in lifecycle



        // Stage G, using X4 and W3
        for (Iterator iter = hashMapn1n2n3.entrySet().iterator(); iter.hasNext();) {
            entry = (Map.Entry)iter.next();
            sum = 0;
            value_d = 0;

            // get value
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(entry.getKey());
                if (descriptor == null) {   // if no linked requirement, move next
                    continue;
                }   // if 
                idArray = descriptor.idArray;
                for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                    entry_red2 = (Integer)iter_int.next(); 
                    try {
                        // As in Stage D, the weight from W3 is added before the value lookups run.
                        // A failure in the value part keeps the weight but adds no value.
                        sum += ((Integer)hashMapW3[index].get(entry_red2)).intValue();

                          if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                              // In lifecycle mode, the SUT's specification-level ratio X4/W4
                              // scales each requirement's test-level value.
                              value_d += (((Double)hashMapX4.get(entry.getKey())).doubleValue() / ((Integer)hashMapW4.get(entry.getKey())).intValue() * ((Double)hashMapX3[index].get(entry_red2)).doubleValue()) / 100;
                          }   // if spec in lifecycle
                          else {
                              // Without specifications, the SUT's requirement-level ratio Z4/Y4 is
                              // used instead, because W4 and X4 are never filled in that mode.
                              value_d += (((Double)hashMapZ4.get(entry.getKey())).doubleValue() / ((Integer)hashMapY4.get(entry.getKey())).intValue() * ((Double)hashMapX3[index].get(entry_red2)).doubleValue()) / 100;
                          }   // else spec in lifecycle 
                    } catch (Exception e) {}    // missing entry
                }   // for all requirement ids
            }   // for each connector

            // store value
            hashMapU4.put(entry.getKey(), new Integer(sum));
            hashMapV4.put(entry.getKey(), new Double(value_d));
        }   // for all sut


        traceCoverageMap("hashMapU4", hashMapU4);
        traceCoverageValues("hashMapV4", hashMapV4);


        // Stage H
        // get the coverage of the requested SUT
        int elected_requirement_id = Integer.parseInt(sutId);

        // All three factors default to 0, so a SUT with no entry in a map still yields a
        // descriptor.
        double coverage_factor1 = 0, coverage_factor2 = 0, coverage_factor3 = 0;

        try {
            // Each factor is a weighted average: value divided by summed weight. A missing map
            // entry throws and is swallowed, so the factor stays 0. A zero weight with a zero
            // value gives NaN, which is reset further down. For example, Z4=150.0 and Y4=2 gives
            // 75.
            coverage_factor1 = ((Double)hashMapZ4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapY4.get(elected_requirement_id)).intValue();  // % of coverage
        } catch (Exception e) {}
        // With specifications in the lifecycle, factor2 is the specification-level figure and
        // factor3 the test-level figure. Without them, factor2 is the test-level figure and
        // factor3 stays 0.
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            try {
                coverage_factor2 = ((Double)hashMapX4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapW4.get(elected_requirement_id)).intValue();  // % of coverage
            } catch (Exception e) {}
            try {
                coverage_factor3 = ((Double)hashMapV4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapU4.get(elected_requirement_id)).intValue();  // % of coverage
            } catch (Exception e) {}
        }   // if spec in lifecycle
        else {
            try {
                coverage_factor2 = ((Double)hashMapV4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapU4.get(elected_requirement_id)).intValue();  // % of coverage
            } catch (Exception e) {}
        }   // else no spec in lifecycle

        // Only NaN (0.0/0) is reset here. A non-zero value over a zero weight would give Infinity,
        // which this check does not catch.
        if (Double.isNaN(coverage_factor1)) {
            coverage_factor1 = 0;
        }   // if 
        if (Double.isNaN(coverage_factor2)) {
            coverage_factor2 = 0;
        }   // if 
        if (Double.isNaN(coverage_factor3)) {
            coverage_factor3 = 0;
        }   // if 
        
            return new CSutCoverageDescriptor(coverage_factor1, coverage_factor2, coverage_factor3);
        
    }

}
