package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CSutCoverageDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Builds a coverage estimate for one SUT by walking its requirements, optional specifications and
 * tests across every requirement connector, then rolling weighted sums up level by level.
 */
public class EstimateCalculator
extends Object
implements ImportTask, SharedConstants, SizeConstants, NumericValues, IConstants, IConstantsResults
{
	private int nodeCount = 0;
	private final boolean verbose = false;

	private short mode = 0;


	/**
	* Computes the coverage of a SUT over all the connectors.
	*
	* @param session
	* @param sut_id
	*
	* @return the coverage descriptor
	*/
	public CSutCoverageDescriptor getSutCoverage(HttpSession session, String sut_id)
	{
		// The trace text names getSutN1N2N3_API, so log searches must use that name rather than
		// getSutCoverage.
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+session.getId()+"] calling getSutN1N2N3_API(" + sut_id +  ")...");
		
		// get
		HashMap hashMapA = this.queryIntPairs((short)1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE table_sut.sut_id=#sut_id# #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#sut_id#", String.valueOf(Integer.parseInt(sut_id))));

		// init
		HashMap[] hashMapB = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapC = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapD4 = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapE4 = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		String parameters = SessionRequestUtils.buildParameters(session, "", "false", "smart", null);
		
		HashMap[] hashMapF = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapG = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		
		// for
		for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
		{
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "================================ index="+index+" =======================================");
			
			// init
			hashMapB[index] = this.queryIntPairs((short)1002, "SELECT DISTINCT sut_id, requirement_id FROM table_sut_req, table_sut_req_tag WHERE sut_id=#sut_id# AND conn_index=#conn_index# #condition_current_link_sut_req# ORDER BY requirement_id".replaceAll("#condition_current_link_sut_req#", SqlQueryBuilder.sutReqTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#sut_id#", String.valueOf(Integer.parseInt(sut_id))).replaceFirst("#conn_index#", index+""));
			// Each connector's link query is keyed by SUT id, so a SUT with no requirements on
			// this connector yields null here and the connector's later maps stay null.
			CIdArrayDescriptor cSutReqDescriptor = (CIdArrayDescriptor)hashMapB[index].get(Integer.parseInt(sut_id));
			
			// if
			if (cSutReqDescriptor != null)
			{
				// init
				Vector vector = new Vector(cSutReqDescriptor.idArray);
				// vectorReqIds and vector refer to the same Vector, so a change made through one
				// is visible through the other.
				Vector vectorReqIds = vector;
				Vector specIds = null;
				
				// get
				hashMapC[index] = this.jsonToRequirementMap(session, index, parameters, vectorReqIds);
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "hashMapRequirements = " + hashMapC);
				
				
				// if
				if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
				{
					// init
					hashMapD4[index] = this.queryIntPairs((short)1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.databaseType, vector, "requirement_id", false)).replaceFirst("#conn_index#", index+""));
					// Spec ids are deduplicated with a linear contains check, so a spec linked to
					// several requirements is queried only once; the cost grows quadratically with
					// the number of links.
					specIds = new Vector();
					
					// for
					for (Iterator iterator=hashMapD4[index].values().iterator();iterator.hasNext();)
					{
						// for
						for (Iterator iterator1=((CIdArrayDescriptor) (CDescriptor) iterator.next()).idArray.iterator();iterator1.hasNext();)
						{
							// init
							int i = (Integer) iterator1.next();
							
							// if
							if (!specIds.contains(i))
							{
								specIds.add(i);
							}
						}
					}
					
					// init
					hashMapF[index] = this.queryIntPairs((short)1033, "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.databaseType, specIds, "table_spec.specification_id", false)));
					
					// init
					hashMapE4[index] = this.queryIntPairs((short)1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.databaseType, specIds, "specification_id", false)));
					// Test ids are deduplicated the same way so a test shared by several
					// specifications appears once in the test query.
					Vector testIds = new Vector();
					
					// for
					for (Iterator iterator=hashMapE4[index].values().iterator();iterator.hasNext();)
					{
						// for
						for (Iterator iterator1=((CIdArrayDescriptor) (CDescriptor) iterator.next()).idArray.iterator();iterator1.hasNext();)
						{
							// init
							int i = (Integer) iterator1.next();
							
							// if
							if (!testIds.contains(i))
							{
								testIds.add(i);
							}
						}
					}
					
					// init
					hashMapG[index] = this.queryIntPairs((short)1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", session.getAttribute("timetag_id")+"").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.databaseType, testIds, "tt.test_id", false)));
				}
				else
				{
					// init
					hashMapD4[index] = this.queryIntPairs((short)1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.databaseType, vector, "requirement_id", false)).replaceFirst("#conn_index#", index+""));
					// Without the specification level, requirements link straight to tests, and
					// hashMapD4 holds requirement-to-test links instead of requirement-to-spec
					// links.
					Vector testIds = new Vector();
					
					// for
					for (Iterator iterator=hashMapD4[index].values().iterator();iterator.hasNext();)
					{
						// for
						for (Iterator iterator1=((CIdArrayDescriptor) (CDescriptor) iterator.next()).idArray.iterator();iterator1.hasNext();)
						{
							// init
							int i = (Integer) iterator1.next();
							
							// if
							if (!testIds.contains(i))
							{
								testIds.add(i);
							}
						}
					}
					
					// init
					hashMapG[index] = this.queryIntPairs((short)1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", session.getAttribute("timetag_id")+"").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.databaseType, testIds, "tt.test_id", false)));
				}
			}
		}
		
		// init
		HashMap hashMapC1 = new HashMap();
		HashMap hashMapW2 = new HashMap();
		HashMap hashMapX2 = new HashMap();
		
		HashMap hashMapY3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap hashMapZ3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap hashMapW3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap hashMapX3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		
		HashMap hashMapY4 = new HashMap();
		HashMap hashMapZ4 = new HashMap();
		HashMap hashMapW4 = new HashMap();
		HashMap hashMapX4 = new HashMap();
		HashMap hashMapU4 = new HashMap();
		HashMap hashMapV4 = new HashMap();
		
		// for
		for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
		{
			// if
			if (hashMapG[index]!=null)
			{
				// for
				for (Iterator iterator=hashMapG[index].entrySet().iterator();iterator.hasNext();)
				{
					// init
					Map.Entry entry = (Map.Entry)iterator.next();
					
					// if
					if (!hashMapC1.containsKey(entry.getKey()))
					{
						// init
						TestDetails testDetails = (TestDetails)entry.getValue();
						
						// if
						if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled())
						{
							// Per-test score is the mean of status percent and normalized
							// executability; for example 100 and 50 give 75. A test already scored
							// for an earlier connector keeps its first value.
							hashMapC1.put(entry.getKey(), Math.round((TestStatusUtils.getCoveragePercent(testDetails.status)+TestStatusUtils.normalizeStatus(testDetails.executability))/2));
						}
						else
						{
							// With status and executability coverage off, every linked test counts
							// as fully covered.
							hashMapC1.put(entry.getKey(), 100);
						}
					}
				}
			}
		}
		
		
		// trace
		this.traceCoverageMap("hashMapC1", hashMapC1);
		
		
		// if
		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
		{
			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// if
				if (hashMapF[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapF[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						
						// if
						if (!hashMapW2.containsKey(entry.getKey())&&!hashMapX2.containsKey(entry.getKey()))
						{
							// init
							SpecificationData specificationData = (SpecificationData)entry.getValue();
							// A specification with no linked tests is skipped and gets no W2/X2
							// entry, so later lookups for it return null and are swallowed by the
							// try blocks.
							CDescriptor cSpecTestDescriptor = (CDescriptor)hashMapE4[index].get(entry.getKey());
							
							// if
							if (cSpecTestDescriptor==null)
							{
								continue;
							}
							
							// init
							ArrayList idArray = ((CIdArrayDescriptor) cSpecTestDescriptor).idArray;
							
							int iw2 = 0;
							double dx2 = 0.0;
							
							// for
							for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
							{
								// init
								final Integer test_id = (Integer)iterator1.next();
								TestDetails testDetails;
								
								
								// if
								if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled())
								{
									// init
									testDetails = (TestDetails)hashMapG[index].get(test_id);
									
									// if
									if (testDetails!=null)
									{
										iw2+=TestStatusUtils.nextLevel(testDetails.priority);
										// X2 is a weighted sum, not a percentage; dividing by W2
										// gives the average. For example coverage 100, weights 2
										// and 1, and test scores 100 and 50 give X2 = 200 + 50 =
										// 250 and W2 = 3, about 83 percent.
										dx2 += (1.0*specificationData.coverage*TestStatusUtils.nextLevel(testDetails.priority)*(Integer)hashMapC1.get(test_id)/100.0);
									}
								}
								else
								{
									// In this branch the weight comes from the specification's own
									// priority, so every linked test adds the same weight and full
									// specification coverage.
									iw2+=ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority);
									dx2 += (1.0*specificationData.coverage*ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority));
								}
							}
							
							// put
							hashMapW2.put(entry.getKey(), iw2);
							// W2 and X2 are keyed only by spec id, so a spec seen under an earlier
							// connector is not recomputed for a later one.
							hashMapX2.put(entry.getKey(), dx2);
						}
					}
				}
			}

			
			// trace
			this.traceCoverageMap("hashMapW2", hashMapW2);
			this.traceCoverageValues("hashMapX2", hashMapX2);

			

			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// init
				hashMapY3[index] = new HashMap();
				hashMapZ3[index] = new HashMap();
				
				// if
				if (hashMapC[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapC[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						
						// init
						RequirementData requirementData = (RequirementData)entry.getValue();
						
						// if
						if (requirementData==null)
						{
							continue;
						}
						
						// Under the specification level, D4 maps requirement to spec ids, so the
						// ids iterated below are spec ids.
						CDescriptor cReqSpecDescriptor = (CDescriptor)hashMapD4[index].get(entry.getKey());
						
						// if
						if (cReqSpecDescriptor==null)
						{
							continue;
						}
						
						// init
						final ArrayList idArray = ((CIdArrayDescriptor) cReqSpecDescriptor).idArray;
						int iy3 = 0;
						double dz3 = 0.0;
						
						// for
						for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
						{
							// init
							final Integer specification_id = (Integer)iterator1.next();
							SpecificationData specificationData;
							
							
							// if
							if (AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled())
							{
								// init
								specificationData = (SpecificationData)hashMapF[index].get(specification_id);
								
								// if
								if (specificationData!=null)
								{
									iy3+=ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority);
									// The division by 100 is integer division only if all factors
									// are integers; the leading 1.0 forces double arithmetic so
									// fractional results survive.
									dz3+=(1.0*requirementData.coverage*ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority)*ReportStatusPriority.getStatusCoveragePercent(specificationData.status)/100);
								}
							}
							else
							{
								iy3+=RequirementStatusPriority.getPriorityCoverageWeight(requirementData.priority);
								// With spec status off, each linked spec adds the requirement's
								// own priority weight, so Z3/Y3 reduces to the requirement
								// coverage scaled by 1/100.
								dz3+=(1.0*requirementData.coverage*RequirementStatusPriority.getPriorityCoverageWeight(requirementData.priority)/100);
							}
						}
						
						// put
						hashMapY3[index].put(entry.getKey(), iy3);
						hashMapZ3[index].put(entry.getKey(), dz3);
					}
				}
				
				
				// trace
				this.traceCoverageMap("hashMapY3["+index+"]", hashMapY3[index]);
				// Y3 and Z3 must be filled before the next loop, which divides Z3 by Y3 for each
				// requirement.
				this.traceCoverageValues("hashMapZ3["+index+"]", hashMapZ3[index]);
			}


			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// init
				hashMapW3[index] = new HashMap();
				hashMapX3[index] = new HashMap();
				
				// if
				if (hashMapC[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapC[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						final RequirementData requirementData = (RequirementData)entry.getValue();
						
						// if
						if (requirementData==null)
						{
							continue;
						}
						
						final int requirement_id = (Integer)entry.getKey();
						CDescriptor cReqSpecDescriptor = (CDescriptor)hashMapD4[index].get(requirement_id);
						
						// if
						if (cReqSpecDescriptor==null)
						{
							continue;
						}
						
						// init
						final ArrayList idArray = ((CIdArrayDescriptor) cReqSpecDescriptor).idArray;
						int iw3 = 0;
						double dx3 = 0.0;
						
						// for
						for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
						{
							// init
							final Integer specification_id = (Integer)iterator1.next();
							
							// Missing W2/X2 entries or Y3/Z3 entries cause a NullPointerException
							// on unboxing; the catch skips that spec's contribution. An integer
							// division by zero cannot happen here because the result is double; a
							// zero Y3 gives NaN or infinity instead.
							try
							{
								iw3+=(Integer)hashMapW2.get(specification_id);
								dx3+=(1.0*((Double)hashMapZ3[index].get(requirement_id)/(Integer)hashMapY3[index].get(requirement_id))*(Double)hashMapX2.get(specification_id)/100);
							}
							catch (Exception exception)
							{
							}
						}
						
						// put
						hashMapW3[index].put(entry.getKey(), iw3);
						hashMapX3[index].put(entry.getKey(), dx3);
					}
				}
				
				
				// trace
				this.traceCoverageMap("hashMapW3["+index+"]", hashMapW3[index]);
				this.traceCoverageValues("hashMapX3["+index+"]", hashMapX3[index]);
			}
		}
		
		// else
		else
		{
			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// init
				hashMapW3[index] = new HashMap();
				hashMapX3[index] = new HashMap();
				
				// if
				if (hashMapC[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapC[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						final RequirementData requirementData = (RequirementData)entry.getValue();
						
						// if
						if (requirementData==null)
						{
							continue;
						}
						
						final int requirement_id = (Integer)entry.getKey();
						// Here D4 holds requirement-to-test links, because the specification
						// branch did not run.
						CDescriptor  cReqTestDescriptor = (CDescriptor)hashMapD4[index].get(requirement_id);
						
						// if
						if (cReqTestDescriptor==null)
						{
							continue;
						}
						
						// init
						final ArrayList idArray = ((CIdArrayDescriptor) cReqTestDescriptor).idArray;
						int iw3 = 0;
						double dx3 = 0.0;
						
						// for
						for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
						{
							// init
							final Integer test_id = (Integer)iterator1.next();
							TestDetails testDetails;
							
							// if
							if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled())
							{
								// init
								testDetails = (TestDetails)hashMapG[index].get(test_id);
								
								// if
								if (testDetails!=null)
								{
									iw3+=TestStatusUtils.nextLevel(testDetails.priority);
									// Same weighting as the spec-level test sum, but scaled by the
									// requirement's coverage instead of the specification's.
									dx3+=(1.0*requirementData.coverage*TestStatusUtils.nextLevel(testDetails.priority)*(Integer)hashMapC1.get(test_id)/100.0);
								}
							}
							else
							{
								iw3+=RequirementStatusPriority.getPriorityCoverageWeight(requirementData.priority);
								dx3+=(1.0*requirementData.coverage*RequirementStatusPriority.getPriorityCoverageWeight(requirementData.priority)/100);
							}
						}
						
						// put
						hashMapW3[index].put(entry.getKey(), iw3);
						hashMapX3[index].put(entry.getKey(), dx3);
					}
				}
				
				
				// trace
				this.traceCoverageMap("hashMapW3["+index+"]", hashMapW3[index]);
				this.traceCoverageValues("hashMapX3["+index+"]", hashMapX3[index]);
			}
		}

		
		// for
		for (Iterator iterator=hashMapA.entrySet().iterator();iterator.hasNext();)
		{
			// init
			Map.Entry entry = (Map.Entry)iterator.next();
			
			// init
			SutRecord sutDetails = (SutRecord)entry.getValue();
			
			// if
			if (sutDetails==null)
			{
				continue;
			}
			
			int iy4 = 0;
			double dz4 = 0.0;
			
			// for
			for (int connectorIndex=0;connectorIndex<AppSettings.requirementConfigBackup.nbConnectors;connectorIndex++)
			{
				// Indexes hashMapB for every connector. A connector whose earlier query returned
				// no row has a map without this key, which leads to continue.
				CDescriptor cSutReqDescriptor = (CDescriptor)hashMapB[connectorIndex].get(entry.getKey());
				
				// if
				if (cSutReqDescriptor==null)
				{
					continue;
				}
				
				final ArrayList reqIdArray = ((CIdArrayDescriptor) cSutReqDescriptor).idArray;
				
				// if
				if (AppSettings.applicationConfigBackup.isCoverageRequirementStatusEnabled())
				{
					// for
					for (Iterator iterator1=reqIdArray.iterator();iterator1.hasNext();)
					{
						// init
						final Integer requirement_id = (Integer)iterator1.next();
						RequirementData requirementData = (RequirementData)hashMapC[connectorIndex].get(requirement_id);
						
						// if
						if (requirementData!=null)
						{
							iy4+=RequirementStatusPriority.getPriorityCoverageWeight(requirementData.priority);
							// Each requirement contributes its priority weight times its status
							// percent, scaled by the SUT coverage; Z4/Y4 is therefore a weighted
							// mean.
							dz4+=(1.0*sutDetails.coverage*RequirementStatusPriority.getPriorityCoverageWeight(requirementData.priority)*RequirementStatusPriority.getStatusCoveragePercent(requirementData.status)/100);
						}
					}
				}
				else
				{
					// With requirement status off, the SUT estimate is just its own coverage with
					// weight 1, and the break ignores all other connectors.
					iy4 = 1;
					dz4 = sutDetails.coverage;
					break;
				}
			}
			
			// put
			hashMapY4.put(entry.getKey(), iy4);
			hashMapZ4.put(entry.getKey(), dz4);
		}
		
		
		// trace
		this.traceCoverageMap("hashMapY4", hashMapY4);
		this.traceCoverageValues("hashMapZ4", hashMapZ4);
		
		// if
		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
		{
			// for
			for (Iterator iterator=hashMapA.entrySet().iterator();iterator.hasNext();)
			{
				// init
				final Map.Entry entry = (Map.Entry)iterator.next();
				int iw4 = 0;
				double dx4 = 0.0;
				
				// for
				for (int k=0;k<AppSettings.requirementConfigBackup.nbConnectors;k++)
				{
					CDescriptor cSutReqDescriptor = (CDescriptor)hashMapB[k].get(entry.getKey());
					
					// if
					if (cSutReqDescriptor==null)
					{
						continue;
					}
					
					final ArrayList reqIdArray = ((CIdArrayDescriptor) cSutReqDescriptor).idArray;
					
					// for
					for (Iterator iterator1=reqIdArray.iterator();iterator1.hasNext();)
					{
						// init
						final Integer requirement_id = (Integer)iterator1.next();
						
						try
						{
							iw4+=(Integer) hashMapY3[k].get(requirement_id);
							// Uses Z4/Y4 as the SUT's average, so hashMapY4 must be filled first.
							// A missing entry, for a requirement without specs, makes the unboxing
							// throw and the requirement is skipped.
							dx4 += (1.0*((Double)hashMapZ4.get(entry.getKey())/(Integer)hashMapY4.get(entry.getKey()))*(Double)hashMapZ3[k].get(requirement_id)/100);
						}
						catch (Exception e)
						{
						}
					}
				}
				
				// put
				hashMapW4.put(entry.getKey(), iw4);
				hashMapX4.put(entry.getKey(), dx4);
			}


			// trace
			this.traceCoverageMap("hashMapW4", hashMapW4);
			this.traceCoverageValues("hashMapX4", hashMapX4);
			
		}

		
		// for
		for (Iterator iterator=hashMapA.entrySet().iterator();iterator.hasNext();)
		{
			int iu4 = 0;
			double dv4 = 0.0;
			
			final Map.Entry entry = (Map.Entry)iterator.next();
			
			// for
			for (int k=0;k<AppSettings.requirementConfigBackup.nbConnectors;k++)
			{
				CDescriptor cSutReqDescriptor = (CDescriptor)hashMapB[k].get(entry.getKey());
				
				// if
				if (cSutReqDescriptor==null)
				{
					continue;
				}
				
				final ArrayList reqIdArray = ((CIdArrayDescriptor) cSutReqDescriptor).idArray;
				
				// for
				for (Iterator iterator1=reqIdArray.iterator();iterator1.hasNext();)
				{
					// init
					final Integer requirement_id = (Integer)iterator1.next();
					
					try
					{
						// The U4 weight is added before the X/W division, so if that division
						// throws, the weight is still counted and the average is pulled down.
						iu4+=(Integer)hashMapW3[k].get(requirement_id);
						
						// if
						if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
						{
							// Under the specification level, the requirement's test coverage is
							// scaled by the SUT's spec-level average X4/W4.
							dv4 += ((Double)hashMapX4.get(entry.getKey())/(Integer)hashMapW4.get(entry.getKey())*(Double)hashMapX3[k].get(requirement_id)/100);
						}
						else
						{
							dv4 += (1.0*((Double)hashMapZ4.get(entry.getKey())/(Integer)hashMapY4.get(entry.getKey()))*(Double)hashMapX3[k].get(requirement_id)/100);
						}
					}
					catch (Exception exception)
					{
					}
				}
			}
			
			// put
			hashMapU4.put(entry.getKey(), iu4);
			hashMapV4.put(entry.getKey(), dv4);
		}

		// trace
		this.traceCoverageMap("hashMapU4", hashMapU4);
		this.traceCoverageValues("hashMapV4", hashMapV4);
		
		
		int sutId = Integer.parseInt(sut_id);
		double coverage = 0;
		double specCoverage = 0;
		double reqCoverage = 0;
		
		
		try
		{
			// A zero Y4 makes this division NaN or infinity rather than throwing, because it is
			// done in double; NaN is reset to 0 below, infinity is not.
			coverage = (Double)hashMapZ4.get(sutId)/(Integer)hashMapY4.get(sutId);
		}
		catch (Exception exception)
		{
			// ignore
		}
		
		
		// if
		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
		{
			try
			{
				specCoverage = (Double)hashMapX4.get(sutId)/(Integer)hashMapW4.get(sutId);
			}
			catch (Exception exception)
			{
				// ignore
			}
			try
			{
				// reqCoverage is only computed under the specification level; otherwise it stays
				// 0, and the test-level result is reported as specCoverage instead.
				reqCoverage = ((Double)hashMapV4.get(sutId)/(Integer)hashMapU4.get(sutId));
			}
			catch (Exception exception)
			{
			}
		}
		else
		{
			try
			{
				specCoverage = ((Double)hashMapV4.get(sutId)/(Integer)hashMapU4.get(sutId));
			} 
			catch (Exception exception)
			{
				// ignore
			}
		}
		
		// if
		if (Double.isNaN(coverage))
		{
			coverage = 0;
		}
		
		// if
		if (Double.isNaN(specCoverage))
		{
			specCoverage = 0;
		}
		
		// if
		if (Double.isNaN(reqCoverage))
		{
			reqCoverage = 0;
		}
		
		
		// The three values are weighted averages in the same percent scale as the stored coverage
		// fields.
		return new CSutCoverageDescriptor(coverage, specCoverage, reqCoverage);
	}
	
	
}
