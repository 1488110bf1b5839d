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
import com.zenrano.xcommon.type.descriptor.CCustomFieldIdTypeOperatorAndValueDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import java.util.Calendar;
import java.util.regex.Matcher;
import javax.servlet.http.HttpSession;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
        String syncSessionIdKey = ServiceLocator.getSyncService().getSyncKey();
        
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
                
                if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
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
                        
                        if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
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
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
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

                            if (!AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {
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
                            if (!AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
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



        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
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

                          if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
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
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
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

	private short defaultStatus=0;

	/**
	 * Parses the filter text one expression at a time, runs the folder, specification and
	 * test-link queries, filters the specification data in memory, and returns the JSON tree. An
	 * empty or blank filter leaves every specification of the current revision in the tree.
	 */
	public String getSpecTree(HttpSession session,String filter)
	{
		StringBuffer output = new StringBuffer();
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","["+session.getId()+"] calling getSpecTree_API()...");

		String operatorForPlaintext = "";
		String valueForPlaintext = "";
		Vector statusList = new Vector();
		Vector priorityList = new Vector();
		Vector freezeList = new Vector();
		Vector operatorForCoverage = new Vector();
		Vector valueForCoverage = new Vector();
		Vector operatorForNbLinks = new Vector();
		Vector valueForNbLinks = new Vector();
		Vector operatorForLastModif = new Vector();
		Vector valueForLastModif = new Vector();
		Vector fieldList = new Vector();

		String str = filter.trim();
		// Each call to parseFilterExpression consumes one expression and returns the rest of the
		// text, so the loop ends only when that rest is null or empty.
		while(str!=null && str.length()>0)
		{
			StringBuffer fieldName = new StringBuffer();
			StringBuffer fieldOperator = new StringBuffer();
			StringBuffer fieldValue = new StringBuffer();
			str = FilterParser.parseFilterExpression(str,fieldName,fieldOperator,fieldValue);
			String filterName = fieldName.toString();
			String filterOperator = fieldOperator.toString();
			String filterValue = fieldValue.toString();

			if (filterName.equalsIgnoreCase("plain_text"))
			{
				System.out.println("plain_text: "+filterOperator+" "+filterValue);
				operatorForPlaintext = filterOperator;
				valueForPlaintext = filterValue;
			}
			else if (filterName.equalsIgnoreCase("status"))
			{
				System.out.println("status: "+filterOperator+" "+filterValue);
				// Repeated status, priority or freeze_status expressions are appended to one list
				// and become a single IN clause; the operator text is printed but not used.
				statusList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("priority"))
			{
				System.out.println("priority: "+filterOperator+" "+filterValue);
				priorityList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("freeze_status"))
			{
				System.out.println("freeze_status: "+filterOperator+" "+filterValue);
				freezeList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("coverage"))
			{
				System.out.println("coverage: "+filterOperator+" "+filterValue);
				operatorForCoverage.add(filterOperator);
				// A non-numeric coverage or nb_links value makes parseInt throw
				// NumberFormatException, so the whole request fails instead of skipping that
				// expression.
				valueForCoverage.add(Integer.parseInt(filterValue));
			}
			else if (filterName.equalsIgnoreCase("nb_links"))
			{
				System.out.println("nb_links: "+filterOperator+" "+filterValue);
				operatorForNbLinks.add(filterOperator);
				valueForNbLinks.add(Integer.parseInt(filterValue));
			}
			else if (filterName.equalsIgnoreCase("last_modified"))
			{
				System.out.println("last_modified: "+filterOperator+" "+filterValue);
				operatorForLastModif.add(filterOperator);
				valueForLastModif.add(filterValue);
			}
			else if (filterName.startsWith("field_"))
			{
				int type = -1;
				int fieldId = -1;
				// The "field_string_choice_" test has to come before "field_string_", because the
				// shorter prefix also matches choice names and would take the wrong type and a
				// wrong id substring.
				if (filterName.startsWith("field_string_choice_"))
				{
					type = 5;
					// The substring offset is the prefix length: "field_string_choice_" is 20
					// characters, so "field_string_choice_42" gives field id 42.
					fieldId = Integer.parseInt(filterName.substring(20, filterName.length()));
					System.out.println("field_string_choice: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_string_"))
				{
					type = 1;
					fieldId = Integer.parseInt(filterName.substring(13, filterName.length()));
					System.out.println("field_string: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_integer_"))
				{
					type = 2;
					fieldId = Integer.parseInt(filterName.substring(14, filterName.length()));
					System.out.println("field_integer: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_boolean_"))
				{
					type = 3;
					fieldId = Integer.parseInt(filterName.substring(14, filterName.length()));
					System.out.println("field_boolean: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_html_"))
				{
					type = 4;
					fieldId = Integer.parseInt(filterName.substring(11, filterName.length()));
					System.out.println("field_html: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else
				{
					System.err.println("invalid fieldName: "+filterName);
					// Skips only the unknown field_ name. The remaining text is already in str, so
					// parsing goes on with the next expression.
					continue;
				}
				fieldList.add(new CCustomFieldIdTypeOperatorAndValueDescriptor(fieldId,(short)type,filterOperator,filterValue));
			}
			else
			{
				System.err.println("invalid fieldName: "+filterName);
			}
		}
		/*
		 * create folder list
		 */
		Vector folder_access = SessionAuthHelper.getFolderAccess(session);
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","["+session.getId()+"] folderAccessRights="+folder_access);
		Vector team_ids_vector = (Vector)session.getAttribute("filtered_team_ids");
		// A non-empty "filtered_team_ids" attribute takes precedence over "team_ids". Both the
		// team list and "user_id" must be set in the session, or the checks below throw
		// NullPointerException.
		if (team_ids_vector==null || team_ids_vector.isEmpty()) team_ids_vector = (Vector)session.getAttribute("team_ids");
		String user_id = (String)session.getAttribute("user_id");
		// sort clause
		String sort_clause = "ORDER BY folder_id, specification_name";
		// all folders
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","getting specification tree in main thread...");
		HashMap root = null;
		// team 10 and user 10 are not restricted by folder access rights
		if (!team_ids_vector.contains(10) && !user_id.equals("10"))
		{
			// The access-right id list goes through splitVectorIntegerToMultipleInClause, which
			// splits it into several IN clauses capped at DATABASE_ORACLE_MAX_NUMBER_IN_CLAUSE ids
			// each.
			root = queryIntPairs((short)1001,"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#","4").replaceFirst("#folder_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.DATABASE_ORACLE_MAX_NUMBER_IN_CLAUSE,folder_access,"folder_id",false)));
		}
		else
		{
			root = queryIntPairs((short)1001,"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#","4"));
		}
		// The LEFT JOIN keeps folders that have no subfolders, so every folder gets an entry, with
		// its child ids ordered by name.
		HashMap folders = queryIntPairs((short)1003,"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
		/*
		 * filter specifications
		 */
		StringBuffer filterSQL = new StringBuffer();
		// Plain text matches both name and description. Only CONTAINS is honoured; any other
		// operator is printed and the plain-text filter is dropped.
		if (valueForPlaintext.length()>0)
		{
			if (operatorForPlaintext.equalsIgnoreCase("CONTAINS"))
			{
				filterSQL.append("AND (specification_name LIKE '%"+CTextUtils.escapeStringForDatabase(valueForPlaintext)+"%' ");
				filterSQL.append("OR specification_description LIKE '%"+CTextUtils.escapeStringForDatabase(valueForPlaintext)+"%')\n");
			}
			else
			{
				System.out.println("Error: incompatible operator for plaintext properties: "+operatorForPlaintext);
			}
		}
		if (statusList.size()>0)
		{
			FilterParser.appendInClause(filterSQL,"status",statusList);
		}
		if (priorityList.size()>0)
		{
			FilterParser.appendInClause(filterSQL,"priority",priorityList);
		}
		if (freezeList.size()>0)
		{
			FilterParser.appendInClause(filterSQL,"locked",freezeList);
		}
		if (operatorForCoverage.size()>0)
		{
			for (int j=0 ; j<operatorForCoverage.size() ; ++j)
			{
				// Coverage operators and values were added in pairs, so index j in both vectors
				// refers to the same expression.
				FilterParser.appendIntegerCondition(filterSQL,"coverage",(String)operatorForCoverage.get(j),((Integer)valueForCoverage.get(j)).intValue());
			}
		}
		if (fieldList.size()>0)
		{
			// appendCustomFieldFilter is called once for each field type (1 to 5), matching the
			// type codes given to the field_ prefixes above.
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)1,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)2,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)3,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)4,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)5,"spec");
		}
		// retrieve additional specification data
		String filter_string = filterSQL.toString();
		// spec_folders is read without the filter and without the revision condition.
		// Specifications that are filtered out are dropped later, when spec_data has no entry for
		// their id.
		HashMap spec_folders = queryIntPairs((short)1003,"SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#",sort_clause));
		HashMap spec_data = null;
		if (filter_string.trim().length()==0)
		{
 			spec_data = queryIntPairs((short)1033,"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(""+session.getAttribute("timetag_id"))));
		}
		else
		{
			// Matcher.quoteReplacement keeps any '$' or '\' in the filter SQL from being read as
			// group references by replaceFirst.
			spec_data = queryIntPairs((short)1033,"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec# \n#filter# ".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(""+session.getAttribute("timetag_id"))).replaceFirst("#filter#",Matcher.quoteReplacement(filter_string)));
		}
		HashMap spec_tests = queryIntPairs((short)1002,"SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE 1=1 #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#",SqlQueryBuilder.specTestTagCondition(""+session.getAttribute("timetag_id"))));
		boolean deleteSpec = false;
		boolean hasNbLinksFilter = operatorForNbLinks.size()>0;
		boolean hasLastModifiedFilter = valueForLastModif.size()>0;
		HashMap lastModifiedForSpecification = new HashMap();
		if (hasLastModifiedFilter)
		{
			// get last modification dates
			String last_modified_date_sql = "SELECT specification_id, MAX(date_submitted) FROM table_spec, table_change WHERE table_change.type=5 AND table_spec.specification_id=table_change.id AND #specification_ids# GROUP BY specification_id".replaceFirst("#specification_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.DATABASE_ORACLE_MAX_NUMBER_IN_CLAUSE, new Vector(spec_data.keySet()), "specification_id"));
			lastModifiedForSpecification = ServiceLocator.getInstance().queryIdToStringMap(last_modified_date_sql);
		}
		if (hasNbLinksFilter || hasLastModifiedFilter)
		{
			// Entries are removed through the iterator itself; calling spec_data.remove inside
			// this loop would throw ConcurrentModificationException.
			Iterator specification_data_i = spec_data.entrySet().iterator();
			while (specification_data_i.hasNext())
			{
				Map.Entry pair = (Map.Entry)specification_data_i.next();
				// Reset for each entry, so a specification already removed by the link filter is
				// not removed a second time by the date filter.
				deleteSpec = false;
				if (hasNbLinksFilter)
				{
					// nb test links
					int nb_test_links = 0;
					try
					{
						// A specification with no linked tests has no spec_tests entry, so the
						// cast throws and the count stays 0.
						nb_test_links = ((CIdArrayDescriptor)spec_tests.get(pair.getKey())).idArray.size();
					}
					catch (Exception e) {}
					// Conditions are ANDed: the first one that fails removes the entry and breaks.
					// Unknown operators are ignored, so they keep the entry.
					for (int i=0;i<operatorForNbLinks.size();++i)
					{
						if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("EQUALS"))
						{
							if (nb_test_links!=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("DIFFERS"))
						{
							if (nb_test_links==((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("GREATER"))
						{
							if (nb_test_links<=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("LOWER"))
						{
							if (nb_test_links>=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
					}
				}
				if (!deleteSpec && hasLastModifiedFilter)
				{
					// last modification date
					String s = (String)lastModifiedForSpecification.get(pair.getKey());
					if (s != null)
					{
						Calendar cal = CCalendarUtils.stringToCalendar(s);
						for (int i=0;i<valueForLastModif.size();++i)
						{
							if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("EQUALS"))
							{
								// Stored dates are parsed with the default stringToCalendar, while
								// filter values are parsed with the false flag. An EQUALS match
								// therefore depends on both parses giving the same fields.
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))!=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("DIFFERS"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))==0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("GREATER"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))<=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("LOWER"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))>=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("BETWEEN"))
							{
								// A BETWEEN value is "start,end" and both bounds are exclusive, so
								// a date equal to either bound is removed. A value without a comma
								// throws ArrayIndexOutOfBoundsException.
								String vals[] = ((String)valueForLastModif.get(i)).split(",");
								Calendar date1 = CCalendarUtils.stringToCalendar(vals[0],false);
								Calendar date2 = CCalendarUtils.stringToCalendar(vals[1],false);
								if (cal.compareTo(date1)<=0 || cal.compareTo(date2)>=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
						}
					}
					else
					{
						// A specification with no type 5 change record never matches a date filter
						// and is removed.
						specification_data_i.remove();
					}
				}
			}
		}
		// build tree
		appendFolderTree(session,folder_access,root,folders,spec_folders,spec_data,spec_tests,output,team_ids_vector,user_id);
		return output.toString();
	}

	/*
	 * recreate the folder tree
	 */
	private void appendFolderTree(HttpSession session,
								Vector folderAccessRights,
								HashMap root,
								HashMap folders,
								HashMap spec_folders,
								HashMap spec_data,
								HashMap spec_tests,
								StringBuffer output,
								Vector team_ids_vector,
								String user_id
								)
	{
		// Writes the root folders as a JSON array, adding a comma only between folders that are
		// actually output.
		output.append("[");
		boolean one_allowed_folder = false;
		Iterator iterator = root.keySet().iterator();
 		while (iterator.hasNext())
		{
			int rootFolderId = ((Integer)iterator.next()).intValue();
			// only root folders above id 13 that the user may access
			if (rootFolderId > 13 && (team_ids_vector.contains(10) || user_id.equals("10") || folderAccessRights.contains(rootFolderId)))
			{
				// A root folder with no entry in folders is skipped entirely and writes no comma.
				CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor)folders.get(rootFolderId);
				if (rootFolder!=null)
				{
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","   rootFolder: " + rootFolder);
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// root folder node
					output.append("{\"type\":\"fl\",\"id\":"+rootFolderId+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name))+"\",\"childs\":[");
					appendChildFolders(session,folderAccessRights,folders,spec_folders,spec_data,spec_tests,rootFolderId,rootFolder,output,team_ids_vector,user_id);
					output.append("]}");
				}
			}
		}
		output.append("]");
	}

	/*
	 * add child folders and specifications
	 */
	private void appendChildFolders(	HttpSession session,
									Vector folderAccessRights,
									HashMap folders,
									HashMap spec_folders,
									HashMap spec_data,
									HashMap spec_tests,
									int folderId,
									CNameAndIdArrayDescriptor folder,
									StringBuffer output,
									Vector team_ids_vector,
									String user_id
									)
	{
		boolean one_allowed_folder = false;
		// child folders
		if (folder.idArray!=null)
		{
			Iterator child_folder_iterator = folder.idArray.iterator();
			CNameAndIdArrayDescriptor child_folder = null;
			while (child_folder_iterator.hasNext())
			{
				int childFolderId = ((Integer)child_folder_iterator.next()).intValue();
				// folders we have access to
				if (team_ids_vector.contains(10) || user_id.equals("10") || folderAccessRights.contains(childFolderId))
				{
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// folder node
					output.append("{\"type\":\"fl\", \"id\":"+childFolderId+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor)folders.get(childFolderId)).name))+"\",\"childs\":[");
					child_folder = (CNameAndIdArrayDescriptor)folders.get(childFolderId);
					if (child_folder!=null) appendChildFolders(session,folderAccessRights,folders,spec_folders,spec_data,spec_tests,childFolderId,child_folder,output,team_ids_vector,user_id);
					output.append("]}");
				}
			}
		}
		// specifications
		CNameAndIdArrayDescriptor folder_specs = (CNameAndIdArrayDescriptor)spec_folders.get(folderId);
		SpecificationData specificationData = null;
		CIdArrayDescriptor spec_tests_array = null;
		if (folder_specs!=null)
		{
			CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","      folder: " + folder_specs);
			Iterator id_iterator = folder_specs.idArray.iterator();
			while (id_iterator.hasNext())
			{
				int spec_id = ((Integer)id_iterator.next()).intValue();
				specificationData = (SpecificationData)spec_data.get(spec_id);
				if (specificationData!=null)
				{
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","         specification: " + specificationData);
					String tests = "[]";
					spec_tests_array = (CIdArrayDescriptor)spec_tests.get(spec_id);
					// Writes the test id list with Vector.toString, e.g. "[3, 7]", which is valid
					// JSON for integer ids.
					if (spec_tests_array!=null) tests = spec_tests_array.idArray.toString();
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","         tests: " + spec_tests_array);
					// compute coverage
					Object[] test_stats = buildTestStats(specificationData.priority,specificationData.coverage,spec_tests_array);
					// output
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// specification node
					output.append("{\"type\":\"s\",\"id\":"+spec_id+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(specificationData.name))+"\",\"status\":"+specificationData.status+",\"priority\":"+specificationData.priority+",\"freeze\":"+specificationData.freeze+",\"nbS\":1,\"nbT\":" + test_stats[0]+",\"pn1\":" + test_stats[1] + ",\"pcn1\":" + test_stats[2] + ",\"n1\":" + test_stats[3] + ",\"T\":" + tests + "}");
				}
				else
				{
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","missing or filtered specification data " + spec_id);
				}
			}
		}
	}

	/**
	 * get the number of linked tests and the priority-weighted figures of a specification
	 */
	public static Object[] buildTestStats(short specificationPriority,short specificationCoverage,CIdArrayDescriptor list)
	{
		int nb_tests = 0;
		if (list!=null && list.idArray!=null)
		{
			nb_tests = list.idArray.size();
		}
		long priority_weighted_number_of_tests = 0;
		double priority_weighted_coverage = 0.0;
		short coverage = 0;
		// Starts at 1 so the product below equals the priority weight itself.
		priority_weighted_number_of_tests = 1; // weight with priority
		priority_weighted_number_of_tests *= ReportStatusPriority.getPriorityCoverageWeight(specificationPriority);
		priority_weighted_coverage = (double)specificationCoverage * ReportStatusPriority.getPriorityCoverageWeight(specificationPriority);
		coverage = specificationCoverage;
		return new Object[]{nb_tests, priority_weighted_number_of_tests, priority_weighted_coverage, coverage};
	}

	
	public String getTestTree(HttpSession session, String filter){
		StringBuffer response = new StringBuffer();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getTestTree_API()...");
		
		/* filter parameters */
		String plaintext_operator = "";
		String plaintext_value = "";

		Vector assignedToFilterValues = new Vector();
		Vector statusFilterValues = new Vector();
		Vector priorityFilterValues = new Vector();
		Vector locked = new Vector();
		Vector testTypeFilterValues = new Vector();

		Vector nb_testcases_operatorA = new Vector();
		Vector nb_testcases_valueA = new Vector();
		Vector last_modified_operatorA = new Vector();
		Vector last_modified_valueA = new Vector();
		Vector executability_operatorA = new Vector();
		Vector executability_valueA = new Vector();

		Vector dateFilters = new Vector();
		Vector testAttributeFilters = new Vector();

		/* parse filter rules */
		String filterExpr = filter.trim();
		while (filterExpr != null && filterExpr.length() > 0) {

			StringBuffer fieldName = new StringBuffer();
			StringBuffer operator = new StringBuffer();
			StringBuffer value = new StringBuffer();

			filterExpr = FilterParser.parseFilterExpression(filterExpr, fieldName, operator, value);

			String f = fieldName.toString();
			String o = operator.toString();
			String v = value.toString();

			System.out.println("- - - - APPLYING FILTER: " + f + " / " + o + " / " + v);

			if (f.equalsIgnoreCase("plain_text")) {
				System.out.println("plain_text: " + o + " " + v);
				plaintext_operator = o;
				plaintext_value = v;
			} else if (f.equalsIgnoreCase("assigned_to")) {
				System.out.println("assigned_to: " + o + " " + v);
				assignedToFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("status")) {
				System.out.println("status: " + o + " " + v);
				statusFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("priority")) {
				System.out.println("priority: " + o + " " + v);
				priorityFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("freeze_status")) {
				System.out.println("freeze_status: " + o + " " + v);
				locked.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("type")) {
				System.out.println("type: " + o + " " + v);
				testTypeFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("executability")) {
				System.out.println("executability: " + o + " " + v);
				executability_operatorA.add(o);
				executability_valueA.add(Integer.parseInt(v));
			} else if (f.equalsIgnoreCase("nb_testcases")) {
				System.out.println("nb_testcases: " + o + " " + v);
				nb_testcases_operatorA.add(o);
				nb_testcases_valueA.add(Integer.parseInt(v));
			} else if (f.equalsIgnoreCase("last_modified")) {
				System.out.println("last_modified: " + o + " " + v);
				last_modified_operatorA.add(o);
				last_modified_valueA.add(v);
			} else if (f.startsWith("field_")) {

				int customFieldId = -1;
				int customFieldType = -1;

				if (f.startsWith("field_string_choice_")) {
					customFieldType = 5;
					customFieldId = Integer.parseInt(f.substring(20, f.length()));
					System.out.println("field_string_choice: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_string_")) {
					customFieldType = 1;
					customFieldId = Integer.parseInt(f.substring(13, f.length()));
					System.out.println("field_string: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_integer_")) {
					customFieldType = 2;
					customFieldId = Integer.parseInt(f.substring(14, f.length()));
					System.out.println("field_integer: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_boolean_")) {
					customFieldType = 3;
					customFieldId = Integer.parseInt(f.substring(14, f.length()));
					System.out.println("field_boolean: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_html_")) {
					customFieldType = 4;
					customFieldId = Integer.parseInt(f.substring(11, f.length()));
					System.out.println("field_html: " + customFieldId + " " + o + " " + v);
				} else {
					System.err.println("invalid fieldName: " + f);
					continue;
				}
				/* add the filter control structure to the dateFilters vector */
				dateFilters.add(
						new CCustomFieldIdTypeOperatorAndValueDescriptor(
								customFieldId,
								(short) customFieldType,
								(String) o, (String) v));
			} else if (f.startsWith("attr_")) {

				int attrNameId = -1;
				int attrType = -1;

				if (f.startsWith("attr_string_")) {
					attrType = 1;
					attrNameId = Integer.parseInt(f.substring(12, f.length()));
					System.out.println("attr_string: " + attrNameId + " " + o + " " + v);
				} else if (f.startsWith("attr_integer_")) {
					attrType = 2;
					attrNameId = Integer.parseInt(f.substring(13, f.length()));
					System.out.println("attr_integer: " + attrNameId + " " + o + " " + v);
				} else if (f.startsWith("attr_boolean_")) {
					attrType = 3;
					attrNameId = Integer.parseInt(f.substring(13, f.length()));
					System.out.println("attr_boolean: " + attrNameId + " " + o + " " + v);
				} else {
					System.err.println("invalid attrName: " + f);
					continue;
				}
				/* add the filter control structure to the testAttributeFilters vector */
				testAttributeFilters.add(
						new CCustomFieldIdTypeOperatorAndValueDescriptor(
								attrNameId,
								(short) attrType,
								(String) o, (String) v));
			} else {
				System.err.println("invalid fieldName: " + f);
			}
		}

		/* get initial parameter vectors */
		Vector categoryAccessRights = SessionAuthHelper.getCategoryAccess( session );
		Vector folderAccessRights = SessionAuthHelper.getFolderAccess( session );
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);
		Vector teamAccessRights = (Vector) session.getAttribute("filtered_team_ids");
		if (teamAccessRights == null || teamAccessRights.isEmpty())
			teamAccessRights = (Vector) session.getAttribute("team_ids");
		String user_id = (String) session.getAttribute("user_id");

		String sortClause = "ORDER BY folder_id, test_name";
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting test tree in main thread...");

		/* no access restriction for team 10 or user 10 */

		HashMap categories = null;
		HashMap testplan_folders = null;
		if(teamAccessRights.contains(10) || user_id.equals("10")){
			categories = this.queryIntPairs(
					(short) 1001, 
					"SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
			testplan_folders = this.queryIntPairs(
					(short) 1002, 
					"SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#","5"));
		}
		/* apply access rights to open folder tree */
		else{
			String sql_query = "SELECT table_category.category_id, category_name FROM table_category WHERE #category_ids# ORDER BY category_name";

			sql_query = sql_query.replaceFirst("#category_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
					categoryAccessRights,
					"category_id", false));
			categories = this.queryIntPairs( (short) 1001, sql_query );

			sql_query = "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY table_category.category_id, folder_name";		
			sql_query = sql_query.replaceFirst("#root_folder_id#","5");
			sql_query = sql_query.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
					folderAccessRights,
					"folder_id", false));
			testplan_folders = this.queryIntPairs( (short) 1002, 								
					sql_query);
		}
		HashMap subfolders = this.queryIntPairs(
				(short) 1003, 
				"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

		/* collect ids of the objects matching the plain text filter */
		Vector objectIds = null;							// ids of matching objects
		String test_statement_filtered_clause = null;		// additional WHERE clause if a plaintext is filtered
		if(plaintext_value.length() > 0){
			/* get a list of ids of objects that matches the searched text */
			objectIds = ErrorHandler2.collectIntIds( CXmlDocumentFactory.getNodeObjListFromXPath( 
					CXmlDocumentFactory.createXMLDoc( ServiceLocator.getConfigService().toXmlQuery(plaintext_value) ),
					"//object"));
			if(objectIds.size() > 0){
				/* Add an additional clause to the filter statement */
				test_statement_filtered_clause = CConversionUtils.splitVectorIntegerToMultipleInClause(
						AppSettings.activeTabIndex,
						objectIds,
						"statement_id");
			}
		}

		/*********************************************
		 * getting information about each test plan :
		 * - get tests
		 * - filter with custom fields, plaintext, 
		 *********************************************/

		StringBuffer buf = new StringBuffer();

		/* plaintext filter */
		if(plaintext_value.length() > 0){
			if(plaintext_operator.equalsIgnoreCase("CONTAINS")){
				buf.append("AND (");
				buf.append("test_name LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR test_description LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR test_prerequisites LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR additional_info LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR gherkin_template LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				if(test_statement_filtered_clause != null){
					buf.append("OR tt.test_id IN ( ");
					buf.append("  SELECT test_id ");
					buf.append("  FROM  table_test_statement ");
					buf.append("  WHERE " + test_statement_filtered_clause + " ");
					buf.append(") ");
				}
				buf.append(")\n");
			}
			else{
				System.out.println("Error: incompatible operator for plaintext properties: " + plaintext_operator);
			}
		}

		if(assignedToFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "author_id", assignedToFilterValues);
		if(statusFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "status", statusFilterValues);
		if(locked.size() > 0)
			FilterParser.appendInClause(buf, "locked", locked);
		if(testTypeFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "test_type_id", testTypeFilterValues);
		if(priorityFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "test_priority", priorityFilterValues);

		/* executability filter */
		if(executability_operatorA.size() > 0){
			for(int i=0;i<executability_operatorA.size(); i++){
				String op = (String) executability_operatorA.get(i);
				int val = ((Integer)  executability_valueA.get(i)).intValue();
				FilterParser.appendIntegerCondition(buf, "executability", op, val);
			}
		}
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 1, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 2, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 3, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 4, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 5, "test");

		/* attributes filter */
		if(testAttributeFilters.size() > 0)
			FilterParser.appendTestAttributeFilter(buf, testAttributeFilters, (short) 1, "test");
		if(testAttributeFilters.size() > 0)
			FilterParser.appendTestAttributeFilter(buf, testAttributeFilters, (short) 2, "test");
		if(testAttributeFilters.size() > 0)
			FilterParser.appendTestAttributeFilter(buf, testAttributeFilters, (short) 3, "test");

		String filterClause = buf.toString();

		/* get tests and their folders */
		HashMap tests_folders = this.queryIntPairs(
				(short) 1003,
				"SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause)
				);

		/* apply filter on tests */
		HashMap tests = null;
		if(filterClause.trim().length() == 0){
			tests = this.queryIntPairs(
					(short) 1071,
					"SELECT tt.test_id, test_name, "
					+ "  (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id "
					+ "FROM table_test tt, table_test_data, table_test_data_tag "
					+ "WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#"
					.replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id"))
					);
		}else{
			tests = this.queryIntPairs(
					(short) 1071,
					"SELECT tt.test_id, test_name, "
					+"  (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ) _tcNumber, test_priority, locked, status, executability, test_type_Id "
					+"FROM table_test tt, table_test_data, table_test_data_tag "
					+"WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id# \n#filter# "
					.replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id"))
					.replaceFirst("#filter#", filterClause)
					);
		}
		/* get defects linked to each test, one map per connector */
		HashMap defectsPerConnector[] = new HashMap[AppSettings.bugTrackingConfigBackup.nbConnectors];
		for(int i=0; i<AppSettings.bugTrackingConfigBackup.nbConnectors; i++){
			defectsPerConnector[i] = this.queryIntPairs(
					(short) 1002,
					("SELECT DISTINCT test_id, defect_id "
					+"FROM table_test_exec, table_test_exec_def "
					+"WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id "
					+"AND conn_index=#conn_index# "
					+"ORDER BY test_id, defect_id").replaceFirst("#conn_index#",""+i)
					);
		}

		/* secondary filtering operations:
		 * - number of testcases
		 * - last modified
		 */

		boolean numberofcasesfilteringNeeded = nb_testcases_operatorA.size() > 0;
		boolean lastmodificationdatefilteringNeeded = last_modified_valueA.size() > 0;
		HashMap last_modifiedM = new HashMap();
		if(lastmodificationdatefilteringNeeded){
			StringBuffer isb0=new StringBuffer();
			Vector testids = new Vector(tests.keySet());
			isb0.append(
					"SELECT test_id, MAX(date_submitted) "
					+"FROM table_test, table_change "
					+"WHERE table_change.type=6 AND table_test.test_id=table_change.id AND #test_ids# GROUP BY test_id"
					.replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
							testids,
							"test_id"))
					);
			last_modifiedM = ServiceLocator.getConfigService().queryStringMap(isb0.toString());
		}

		/* testing conditions on tests */
		if(numberofcasesfilteringNeeded || lastmodificationdatefilteringNeeded){
			Iterator iter_it = tests.entrySet().iterator();
			while(iter_it.hasNext()){
				boolean removeItem = false;
				Map.Entry entry = (Map.Entry) iter_it.next();
				if(numberofcasesfilteringNeeded){
					/* get number of testcases attached to this test */
					System.out.println("testing nb_links...");
					int nbLink=0;
					try{
						nbLink= ((TestDetails)tests.get(entry.getKey())).linkCount;
					}
					catch(Exception e){}
					/* for each constraint */
					for(int i=0; i<nb_testcases_operatorA.size(); i++){
						/* if constraint fails */
						if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("EQUALS")
								&& nbLink != ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
						else if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("DIFFERS")
								&& nbLink == ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
						else if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("GREATER")
								&& nbLink <= ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
						else if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("LOWER")
								&& nbLink >= ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
					}
				}
				if(!removeItem && lastmodificationdatefilteringNeeded){
					/* compute last change date for the current test */
					String last_updateTS = (String) last_modifiedM.get(entry.getKey());
					if(last_updateTS!=null){
						Calendar testDate = CCalendarUtils.stringToCalendar(last_updateTS);
						/* for each constraint */
						for(int i=0; i<last_modified_operatorA.size(); i++){
							/* test EQUALS */
							if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("EQUALS")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )!=0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test DIFFERS */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("DIFFERS")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )==0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test GREATER */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("GREATER")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )<=0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test LOWER */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("LOWER")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )>=0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test BETWEEN */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("BETWEEN")){
								String[] minMax = ((String)last_modified_valueA.get(i)).split(",");
								Calendar referenceCalendarMin = CCalendarUtils.stringToCalendar(minMax[0], false);
								Calendar referenceCalendarMax = CCalendarUtils.stringToCalendar(minMax[1], false);
								if(testDate.compareTo( referenceCalendarMin ) <= 0 || testDate.compareTo( referenceCalendarMax ) >= 0 ){
									removeItem = true;
									iter_it.remove();
									break;
								}								
							}
						}
					}
					else{
						/* this test is not linked to any change */
						removeItem = true;
						iter_it.remove();
					}
				}
			}
		}

		/* generate tree hierarchical data */
		this.appendTreeJson(session, folderAccessRights,
				categories, testplan_folders, subfolders, 
				tests_folders, tests, null, null,
				defectsPerConnector, response, teamAccessRights, user_id);

		return response.toString();
	}

	/**
	 * appends the category and folder tree as JSON to the response
	 * categories -> (map) category id => [category name]
	 * testplan_folders -> (map) category id => [folder_id]
	 * subfolders -> (map) folder id => [name, folder_id]
	 * tests_folders -> (map) folder id => [name, test_id]
	 * tests -> (map) test id => [name] */
	private void appendTreeJson(
			HttpSession session,
			Vector folderAccessRights,
			HashMap categories, HashMap testplan_folders, HashMap subfolders,
			HashMap tests_folders, HashMap tests, HashMap targets, HashMap traces,
			HashMap defectsPerConnector[], StringBuffer response,
			Vector teamAccessRights, String user_id){

		response.append("[");

		boolean first = false;
		Iterator iter = categories.keySet().iterator();
		while(iter.hasNext()){
			int id = ((Integer) iter.next()).intValue();
			if(id<=1){
				continue;
			}
			String name = ((CNameDescriptor) categories.get(id)).name;
			if(first){
				response.append(",");
			}else{
				first = true;
			}
			response.append("{\"type\":\"ct\",\"id\":"+id+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml( name ))+"\",\"childs\":[");
			CIdArrayDescriptor arr = (CIdArrayDescriptor) testplan_folders.get(id);
			if(arr!=null){
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "category: " + name);
				boolean rfFirst = false;
				Iterator tpIter = arr.idArray.iterator();
				while(tpIter.hasNext()){
					int rfId = ((Integer) tpIter.next()).intValue();
					if(rfId<=13){
						continue;
					}
					/* if user has no access rights, do not display resource */
					if(!teamAccessRights.contains(10) && !user_id.equals("10")){
						if(!folderAccessRights.contains(rfId)){
							continue;
						}
					}
					/* retrieve folder information */
					CNameAndIdArrayDescriptor rf = (CNameAndIdArrayDescriptor) subfolders.get(rfId);
					if(rf!=null){
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"   rootFolder: " + rf);
						if(rfFirst){
							response.append(",");
						}else{
							rfFirst = true;
						}
						response.append("{\"type\":\"fl\",\"id\":"+rfId+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rf.name))+"\",\"childs\":[");
						appendFolderSubtree(session, folderAccessRights,  subfolders, tests_folders, tests, targets, traces,
								defectsPerConnector, rfId, rf, response, teamAccessRights, user_id);
						response.append("]}");
					}
				}
			}
			response.append("]}");
		}
		response.append("]");
	}

  // ----------------------------------------------------------------------------
  // METHODS
  // ----------------------------------------------------------------------------

  public String getDocumentTree(HttpSession session, String filter) {

    StringBuffer bufResults = new StringBuffer();
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getDocumentTree_API()...");


    String plaintext_operator = "";
    String plaintext = "";
    Vector<Integer> freezeStatuses = new Vector<Integer>();
    Vector<String> lastModifiedProperties = new Vector<String>();
    Vector<String> lastModifiedValues = new Vector<String>();

    String remaining = filter.trim();

    // Each pass hands back the unparsed rest of the filter. Unknown field names are reported and
    // skipped, so the loop still moves on to the next expression.
    while (!(remaining == null || remaining.length() <= 0)) {
      StringBuffer fieldName = new StringBuffer();
      StringBuffer displayValue = new StringBuffer();
      StringBuffer criteria = new StringBuffer();
      remaining = FilterParser.parseFilterExpression(remaining, fieldName, displayValue, criteria);
      String fName = fieldName.toString();
      String dValue = displayValue.toString();
      String cValue = criteria.toString();

      if (fName.equalsIgnoreCase("plain_text")) {
        System.out.println("plain_text: " + dValue + " " + cValue);
        plaintext_operator = dValue;
        plaintext = cValue;

      } else if (fName.equalsIgnoreCase("freeze_status")) {
        System.out.println("freeze_status: " + dValue + " " + cValue);
        // freeze_status values arrive as a delimited list of integers. Repeated filters add to the
        // same list, and the list becomes one IN clause on locked.
        freezeStatuses.addAll(CConversionUtils.delimitedStringToIntegerVector(cValue));

      } else if (fName.equalsIgnoreCase("last_modified")) {
        System.out.println("last_modified: " + dValue + " " + cValue);
        // The properties and values stay index aligned: property i is the operator for value i.
        lastModifiedProperties.add(dValue);
        lastModifiedValues.add(cValue);

      } else {
        System.err.println("invalid fieldName: " + fName);
      }
    }

    // FOLDERS DATA
    Object obj = null;
    Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);

    Vector filteredTeamIds = (Vector) session.getAttribute("filtered_team_ids");
    // An empty or missing team filter falls back to all of the user's teams.
    if (filteredTeamIds == null || filteredTeamIds.isEmpty()) {
      filteredTeamIds = (Vector) session.getAttribute("team_ids");
    }
    String userId = (String) session.getAttribute("user_id");

    String docFolderIdFieldName = "folder_id";

    String sortClause0 = "ORDER BY folder_id, attachment_name";

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting document tree in main thread...");
    HashMap hashMapRootFolders;
    HashMap hashMapIntegratedFolders;
    HashMap hashMapIntegratedFolderDocuments;
    HashMap hashMapIntegratedDocuments;

    {
      // FOLDERS DATA INTEGRATED VERSION

      if (!filteredTeamIds.contains(10) && !userId.equals("10")) {
        // --------------------------------------------
        // restrict the root folders to the allowed ones
        // --------------------------------------------
        hashMapRootFolders = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "11").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, docFolderIdFieldName, false)));

      } else {
        // ----------------------------------------
        // team 10 or user 10 -> all root folders
        // ----------------------------------------
        hashMapRootFolders = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "11"));
      }

      String query = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
      hashMapIntegratedFolders = queryIntPairs((short) 1003, query);

      System.out.println("\n- - - - hashMapIntegratedFolders = " + hashMapIntegratedFolders);
    }

    boolean hasPlainText;
    Calendar rangeDate1;
    Calendar rangeDate2;
    Calendar lastModified;
    Iterator iterator;

    StringBuffer search_criteria = new StringBuffer();
    String sql_search_criteria = "";
    hasPlainText = plaintext != null && plaintext.length() > 0;
    if (hasPlainText) {
      // Only CONTAINS is supported for plain text. Any other operator is reported and that filter
      // is ignored.
      if (plaintext_operator.equalsIgnoreCase("CONTAINS")) {
        sql_search_criteria = "AND (attachment_name LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext) + "%')\n";
        search_criteria.append(sql_search_criteria);
      } else {
        System.out.println("Error: incompatible operator for plaintext properties: " + plaintext_operator);
      }
    }

    if (!freezeStatuses.isEmpty()) {
      FilterParser.appendInClause(search_criteria, "locked", freezeStatuses);
    }

    sql_search_criteria = search_criteria.toString();

    // DOCUMENT FILENAMES
    {
      hashMapIntegratedFolderDocuments = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, attachment_id, attachment_name FROM table_folder_attach, table_folder WHERE table_folder_attach.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause0));

      System.out.println("\n- - - - hashMapIntegratedFolderDocuments = " + hashMapIntegratedFolders);
    }

    // DOCUMENTS
    {
      // An empty criteria string selects every document. Otherwise the criteria go in after "WHERE
      // 1=1", so each one can start with AND. quoteReplacement keeps any '$' or '\' in the
      // criteria from being read as group references by replaceFirst.
      hashMapIntegratedDocuments = (sql_search_criteria.trim().length() == 0) ?
              queryIntPairs((short) 1040, "SELECT attachment_id, attachment_name, locked_by, user_name, locked FROM table_folder_attach LEFT JOIN table_user ON table_folder_attach.locked_by = table_user.user_id") :
              queryIntPairs((short) 1040, "SELECT attachment_id, attachment_name, locked_by, user_name, locked FROM table_folder_attach LEFT JOIN table_user ON table_folder_attach.locked_by = table_user.user_id WHERE 1=1 #filter# ".replaceFirst("#filter#", Matcher.quoteReplacement(sql_search_criteria)));

      System.out.println("- - - hashMapIntegratedDocuments       : " + hashMapIntegratedDocuments);
    }

    boolean dateFilterDefined = (lastModifiedValues.size() > 0);

    HashMap lastModifiedHashtable = new HashMap();

    // last submission date of each document
    if (dateFilterDefined) {
      // The IN clause is built from the document ids still left after the plain text and freeze
      // filters, so only those documents get a submission date looked up.
      String query = "SELECT attachment_id, MAX(date_submitted) FROM table_folder_attach_data WHERE #document_ids# GROUP BY attachment_id".replaceFirst("#document_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, new Vector(hashMapIntegratedDocuments.keySet()), "attachment_id"));
      System.out.println("- - - lastModifiedQuery=" + query);
      lastModifiedHashtable = ServiceLocator.getConfigService().executeIdValueQuery(query);
      System.out.println("- - - - lastModifiedHashtable = " + lastModifiedHashtable);
    }


    if (dateFilterDefined) {
      iterator = hashMapIntegratedDocuments.entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();

        boolean dateFilterExclusion = false;

        // documents without a submission date are dropped
        String dateString = (String) (lastModifiedHashtable.get(entry.getKey()));
        if (dateString == null) {
          iterator.remove();
        } else {
          lastModified = CCalendarUtils.stringToCalendar(dateString);

          // All date conditions must hold. The loop stops at the first failing one so that
          // iterator.remove() is never called twice for the same entry, which would throw
          // IllegalStateException.
          for (int i = 0; i < lastModifiedProperties.size() && !dateFilterExclusion; i++) {
            if (lastModifiedProperties.get(i).equalsIgnoreCase("EQUALS")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) != 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("DIFFERS")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) == 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("GREATER")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              // GREATER keeps only dates after the given one, and LOWER only dates before it. An
              // equal date fails both.
              if (lastModified.compareTo(rangeDate1) <= 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("LOWER")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) >= 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("BETWEEN")) {
              // The value must be "start,end" with a comma; with no comma, range[1] throws
              // ArrayIndexOutOfBoundsException. Both ends are excluded: a date equal to either one
              // is removed.
              String[] range = lastModifiedValues.get(i).split(",");
              rangeDate1 = CCalendarUtils.stringToCalendar(range[0], false);
              rangeDate2 = CCalendarUtils.stringToCalendar(range[1], false);
              if (!(lastModified.compareTo(rangeDate1) > 0 && lastModified.compareTo(rangeDate2) < 0)) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            }
          }
        }
      }
    }

    appendFolderTree(session, folderAccessRights, hashMapRootFolders, hashMapIntegratedFolders, hashMapIntegratedFolderDocuments, hashMapIntegratedDocuments, bufResults, filteredTeamIds, userId);

    return bufResults.toString();
  }


  private void appendFolderTree(HttpSession session, Vector allowedFolderIds, HashMap rootFolderMap, HashMap folderMap, HashMap folderContentMap, HashMap documentMap, StringBuffer sb, Vector teamIds, String userId) {
    Iterator<Integer> iterator = rootFolderMap.keySet().iterator();
    Integer object;
    int folderId;
    boolean isFirst = true;
    // The output is a JSON array of folder nodes. isFirst puts a comma between nodes and never
    // before the first one.
    sb.append("[");
    while (iterator.hasNext()) {
      object = iterator.next();
      folderId = object.intValue();
      // folders up to id 13 are not listed
      if (folderId > 13) {

        // Team 10 or user 10 sees every folder. Anyone else sees only folders whose id is in the
        // session's folder access rights.
        if (teamIds.contains(10) || userId.equals("10") || allowedFolderIds.contains(folderId)) {
          CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderMap.get(folderId);
          // A root folder missing from the folder map is skipped entirely, so no empty node is
          // written.
          if (folder != null) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + folder);
            if (!isFirst) {
              sb.append(",");
            } else {
              isFirst = false;
            }
            // Names are HTML-escaped first and JSON-escaped after that, so the value can go both
            // into a JSON string and into a page.
            sb.append("{\"type\":\"fl\",\"id\":" + folderId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(folder.name)) + "\",\"childs\":[");
            appendFolderNode(session, allowedFolderIds, folderMap, folderContentMap, documentMap, folderId, folder, sb, teamIds, userId);
            sb.append("]}");
          }
        }
      }
    }
    sb.append("]");
  }

  private void appendFolderNode(HttpSession session, Vector allowedFolderIds, HashMap folderMap, HashMap folderContentMap, HashMap documentMap, int folderId, CNameAndIdArrayDescriptor folder, StringBuffer sb, Vector teamIds, String userId) {
    DocumentDescriptor document;
    // shared by sub folders and documents so that both are comma separated
    boolean isFirst = true;
    if (folder.idArray != null) {
      // Child folders use the same team 10, user 10 or access-rights check as root folders. A
      // denied child is left out together with its whole subtree.
      for (Integer childFolderId : (ArrayList<Integer>) folder.idArray) {
        if (teamIds.contains(10) || userId.equals("10") || allowedFolderIds.contains(childFolderId)) {
          if (!isFirst) {
            sb.append(",");
          } else {
            isFirst = false;
          }
          // The child name is read from folderMap before the null check below, so a child id that
          // has no entry throws NullPointerException here.
          sb.append("{\"type\":\"fl\", \"id\":" + childFolderId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) folderMap.get(childFolderId)).name)) + "\",\"childs\":[");
          CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folderMap.get(childFolderId);
          if (childFolder != null) {
            appendFolderNode(session, allowedFolderIds, folderMap, folderContentMap, documentMap, childFolderId, childFolder, sb, teamIds, userId);
          }
          sb.append("]}");
        }
      }
    }

    // Documents come after sub folders in the same childs array, so they share the isFirst flag
    // with them.
    CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folderContentMap.get(folderId);
    if (rootFolder != null) {
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: " + rootFolder);
      for (Integer childId : (ArrayList<Integer>) rootFolder.idArray) {

        document = (DocumentDescriptor) documentMap.get(childId);

        // Documents removed by the plain text, freeze or date filters, or that have no row, are
        // missing from documentMap and are skipped here. The folder is still written, even if it
        // ends up with no documents.
        if (document == null) {
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "missing or filtered document data " + childId);
          continue;
        }
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         document: " + document);
        if (!isFirst) {
          sb.append(",");
        } else {
          isFirst = false;
        }

        // lockedById is written without quotes, so document.number must be numeric for the JSON to
        // be valid.
        sb.append("{\"type\":\"do\",\"id\":" + childId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(document.name)) + "\",\"freeze\":" + document.freezeStatus + ",\"lockedById\":" + document.number + ",\"lockedByName\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(document.label)) + "\",\"nbDo\":1}");
      }
    }
  }


  //------------------------------------------------------------------
  // INT - INT DATABASE QUERY
  //------------------------------------------------------------------

  public HashMap executeIntPairQuery(short context, String query) {
    ResultSet rsQuery = null;
    Connection connection = null;
    Statement statement = null;
    HashMap l_map = new HashMap();


    try {
      connection = AppSettings.connectionFactory.getConnection();
      statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      int firstColumnIndex = -1;
      int secondColumnIndex = -1;

      // Only context 1000 is handled, giving an int to int map. Any other context is traced and
      // returns an empty map.
      switch (context) {

        // MAP OF ID -> ID
        case 1000:
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_ID...");
          rsQuery = statement.executeQuery(query);
          while (rsQuery.next()) {
            int key = rsQuery.getInt(1);
            int value = rsQuery.getInt(2);
            // If a key appears twice, the later row overwrites the earlier one.
            l_map.put(key, value);
          }
          break;

        default:
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + context + " not found !");
          break;
      }

      // The result set and statement are closed here and again in finally. Closing a JDBC object a
      // second time is allowed and does nothing.
      if (rsQuery != null) {
        try {
          rsQuery.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }

      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }

    } catch (SQLException e) {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
      e.printStackTrace();
      ErrorHandler2.promptRestartOnSqlError();

    } catch (Exception e) {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
      e.printStackTrace();
      ErrorHandler2.promptRestartOnSqlError();

    } finally {
      if (rsQuery != null) {
        try {
          rsQuery.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }

    // The connection is released only after the try block. If getConnection fails, connection is
    // still null when it is passed in here.
    AppSettings.connectionFactory.freeConnection(connection);

    return l_map;
  }

  public HashMap queryIntPairs(short context, String query) {
    return queryMap(context, query, null);
  }
}
