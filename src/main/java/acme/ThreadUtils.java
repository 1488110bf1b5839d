/*
 * Builds the link part of a JSON graph. Each method asks ServiceLocator.getEstimateCalculator()
 * which specifications, tests or defects are linked to a set of ids, then appends one
 * {"from","to","value","id"} object per link to the caller's StringBuffer, always followed by a
 * comma. The stages chain through the LinkedHashSet arguments: requirement links collect the
 * linked specification or test ids, specification links read those and collect test ids, and
 * test-to-defect links read the test ids. A shared ArrayList of link ids written so far lets
 * several calls skip duplicates. Third-party connectors name items by a string from an engine,
 * taken from the session when one is stored there, else from the global engine.
 */
package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;
import javax.servlet.http.HttpSession;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import org.w3c.dom.Document;

/**
 * Every member shown is static, so none of them reads or writes instance state.
 */
public class ThreadUtils implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread, AttachmentSql {
	
	private static String jsonEscape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
				// A char is at most 0xFFFF, so four hex digits always suffice and %04x pads
				// smaller codes with zeros.
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Emits links from each requirement of one connector to the specifications, or to the tests
	 * when specifications are not in the lifecycle, that the calculator maps it to, walking
	 * requirementIds in insertion order. Every linked id goes into pallUsefulSpecIdVector, even
	 * for links already written, so the next stage sees the full set. Nothing is appended for a
	 * null or empty id set, or for connector types other than 1, 2, 6, 8, 10, 13 and 16.
	 */
	static void appendRequirementToSpecLinks(HttpSession session, StringBuffer pinputData, int connectorIndex, LinkedHashSet requirementIds, LinkedHashSet pallUsefulSpecIdVector, ArrayList pvLinksContainedSet) {
		
		if (requirementIds != null && requirementIds.size() != 0) {
		
			HashMap hashMapRequirementsSpecs = null;
		
			short connectorType = RequirementUtils.getConnectorType(connectorIndex);
			RequirementUtils.getConnectorTypeName(connectorIndex);
		
			// Maps each requirement id to a CIdArrayDescriptor whose idArray lists the linked ids;
			// a requirement with no entry gives a null descriptor and is skipped by the checks
			// below.
			hashMapRequirementsSpecs = ServiceLocator.getEstimateCalculator().getRequirementSpecOrTestLinks(connectorIndex, new Vector(requirementIds));
		
			Iterator i = null;
			Integer requirementKey = null;
			int parentRequirementId = 0;
		
			Integer linkedKey = null;
			String linkedId = null;
		
			i = requirementIds.iterator();
		
			// Targets default to tests (level 6, T_ prefix); with specifications in the lifecycle
			// they become specifications (level 5, S_ prefix), the same forms
			// appendSpecToTestLinks writes.
			int level;
			String idSeparator = "T_";
			level = 6;
			
			if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				level = 5;
				idSeparator = "S_";
			}
		
			while (i.hasNext()) {
				requirementKey = (Integer) i.next();
							
				parentRequirementId = requirementKey;
				
				CIdArrayDescriptor descriptor = null;
				
				switch (connectorType) {
					// Types 1 and 2 identify the requirement by its numeric id, written as R_<id>
					// in the from field.
					case 1:
					case 2:
						
						descriptor = (CIdArrayDescriptor) hashMapRequirementsSpecs.get(parentRequirementId);
						
						if (descriptor != null && descriptor.idArray.size() > 0) {
						
							pallUsefulSpecIdVector.addAll(descriptor.idArray);
						
							for (Integer key1 : (ArrayList<Integer>) descriptor.idArray) {
								linkedKey = key1;
							
								// For connector type 1, requirement 12, level 5 and specification
								// 40 the id is 4_1_12_5_40 and the object is
								// {"from":"{4_1}R_12","to":"{5}S_40","value":1,"id":"4_1_12_5_40"},
								// followed by a comma.
								linkedId = "4" + "_" + connectorType + "_" + parentRequirementId + "_" + level + "_" + linkedKey + "";
								
								// An id already in the shared list was written earlier, by this
								// call or a previous one, so the link is skipped and each link
								// appears once.
								if (!pvLinksContainedSet.contains(linkedId)) {
					  		   
								} else {
					  			   continue;
					  		   }
						
							   pinputData.append("{");
							   pinputData.append("\"from\":\"{4_" + connectorType + "}" + "R" +  "_" + parentRequirementId + "\"" + ",");
							   pinputData.append("\"to\":\"{" + level + "}" + idSeparator + linkedKey + "\"" + ",");
							   pinputData.append("\"value\":" + 1 + ",");
							   pinputData.append("\"id\":" + "\"" + linkedId + "\"" + "");
							   pinputData.append("}" + ",");
						   
							   // Recording the id only after appending is what lets the check
							   // above catch later repeats.
							   pvLinksContainedSet.add(linkedId);
							}
						}
					
					   break;
					   
					case 6:
					case 8:
					case 10:
					case 13:
					case 16:
						
						// third-party requirements are referenced through the URL given by their engine
						AbstractIssueSource requirementEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + connectorIndex);
						
						// A per-user engine stored in the session under this connector index takes
						// precedence over the connector's global engine from ServiceLocator.
						String url1 = "";
						if (requirementEngine != null) {
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
							url1 = requirementEngine.getIssueUrl(parentRequirementId);
						} else {
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
							url1 = ServiceLocator.getRequirementEngine(connectorIndex).getIssueUrl(parentRequirementId);
						}
						
						// discard invalid requirements !!
						if (url1 != null && !url1.equals("not found")) {
					
							descriptor = (CIdArrayDescriptor) hashMapRequirementsSpecs.get(parentRequirementId);
						
							if (descriptor != null && descriptor.idArray.size() > 0) {
						
								pallUsefulSpecIdVector.addAll(descriptor.idArray);
						
								for (Integer key1 : (ArrayList<Integer>) descriptor.idArray) {
									linkedKey = key1;
								
									// A hyphen, not an underscore, separates the requirement id
									// from the level here, so type 8, requirement 12, level 6 and
									// test 40 give 4_8_12-6_40, an id the form used by types 1 and
									// 2 never produces.
									linkedId = "4" + "_" + connectorType + "_" + parentRequirementId + "-" + level + "_" + linkedKey + "";
									
									if (!pvLinksContainedSet.contains(linkedId)) {
						  		   
									} else {
						  			   continue;
						  		   }
								
									pinputData.append("{");
									// The from field holds the engine's string directly after
									// {4_<type>}, with no R_ prefix.
									pinputData.append("\"from\":\"{4_" + connectorType + "}" + url1 +  "\"" + ",");
									pinputData.append("\"to\":\"{" + level + "}" + idSeparator + linkedKey + "\"" + ",");
									pinputData.append("\"value\":" + 1 + ",");
									pinputData.append("\"id\":" + "\"" + linkedId + "\"" + "");
									pinputData.append("}" + ",");
							   
									pvLinksContainedSet.add(linkedId);
								}
							}
						}
						
						break;
					}
			}
		}
	}
	
	/**
	 * Emits links from each specification in pallUsefulSpecIdVector to its tests as {5}S_<spec> to
	 * {6}T_<test>, skipping link ids already in pvLinksContainedSet and recording new ones. Map
	 * keys must be Integer, since they are unboxed by the int cast.
	 */
	static void appendSpecToTestLinks(HttpSession session, StringBuffer pinputData, LinkedHashSet pallUsefulSpecIdVector, LinkedHashSet palltestIdVector, ArrayList pvLinksContainedSet) {
		
		if (pallUsefulSpecIdVector != null && pallUsefulSpecIdVector.size() != 0) {
		
			HashMap hashMapSpecificationsTests = new HashMap();
		
			// Keys are specification ids, and each value lists the test ids linked to that
			// specification.
			hashMapSpecificationsTests = ServiceLocator.getEstimateCalculator().getSpecTestLinksBySpec(new Vector(pallUsefulSpecIdVector));

			System.out.println("- - - - - - - - - - hashMapSpecificationsTests: " + hashMapSpecificationsTests);
					  
			Map.Entry me = null;
			int specificationId = 0;
			CIdArrayDescriptor descriptor = null;
			Integer linkedKey = null;
			String linkedId = null;
		
			for (Iterator it = hashMapSpecificationsTests.entrySet().iterator(); it.hasNext();) {

			    me = (Map.Entry) it.next();
	     
			    // process the test (s) per specification
			    specificationId = (int) me.getKey();
			    
				System.out.println("- - - - - - - - - -  > specificationId: " + specificationId);
			    
			    descriptor = (CIdArrayDescriptor) me.getValue();
			
			    if (descriptor.idArray.size() > 0) {
		    	  
				   // The specification id is collected: callers pass their specification set here.
				   palltestIdVector.add(specificationId);
				 	  
				   for (Integer key : (ArrayList<Integer>) descriptor.idArray) {

					   linkedKey = key;
		  		   
		  		   System.out.println("- - - - - - - - - -  >>> test " + linkedKey);
					 		 	   
		  		   // Specification 40 and test 7 give 5_40_6_7 and the object
		  		   // {"from":"{5}S_40","to":"{6}T_7","value":1,"id":"5_40_6_7"}.
		  		   linkedId = 5 + "_" + specificationId + "_" + 6 + "_" + linkedKey;
		  		   
			  	   if (!pvLinksContainedSet.contains(linkedId)) {
			  		   
			  		} else {
			  			continue;
			  		}
			  	   
		  		   pinputData.append("{");
		  		   pinputData.append("\"from\":\"" + "{" + 5 + "}" + "S_" + specificationId + "\"" + ",");
		  		   pinputData.append("\"to\":\"" + "{" + 6 + "}" + "T_" + linkedKey + "\"" + ",");
		  		   pinputData.append("\"value\":" + 1 + ",");
		  		   pinputData.append("\"id\":" + "\"" + linkedId + "\"" + "");
		  		   pinputData.append("}" + ",");
		  		   
		  		   pvLinksContainedSet.add(linkedId);
				   }
				}
			}
		}
	}
	
	/**
	 * Writes the same requirement-to-specification-or-test links as appendRequirementToSpecLinks
	 * but walks the calculator's result map instead of requirementIds, so a requirement absent
	 * from the map produces nothing. Link ids already in pvLinksContainedSet are skipped.
	 * Connector types other than 1, 2, 6, 8, 10, 13 and 16 add nothing.
	 */
	static void appendRequirementLinks(HttpSession session, StringBuffer pinputData, int connectorIndex, LinkedHashSet requirementIds, LinkedHashSet pallUsefulSpecIdVector, ArrayList pvLinksContainedSet) {
		
		if (requirementIds != null && requirementIds.size() != 0) {
		
			HashMap hashMapRequirementsSpecsOrTests = new HashMap();
		
			short connectorType = RequirementUtils.getConnectorType(connectorIndex);
			RequirementUtils.getConnectorTypeName(connectorIndex);
		
			hashMapRequirementsSpecsOrTests = ServiceLocator.getEstimateCalculator().getRequirementSpecOrTestLinks(connectorIndex, new Vector(requirementIds));

			System.out.println("- - - - - - - - - - hashMapRequirementsSpecificationsOrTests: " + hashMapRequirementsSpecsOrTests);
		
			Iterator i = null;
			int requirementId;

			i = hashMapRequirementsSpecsOrTests.entrySet().iterator();
		
			String idSeparator = "T_";
		
			// requirements are linked to specifications when they are part of the lifecycle, else to tests
			int specOrTestLevel = 6;
			String specOrTestLabel = "test ";
			if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				idSeparator = "S_";
				specOrTestLevel = 5;
				specOrTestLabel = "specification ";
			}
		
			Map.Entry me = null;
			CIdArrayDescriptor descriptor;
			int specOrTestId = 0;
			String linkedId;
		
		    while (i.hasNext()) {
		
			    me = (Map.Entry) i.next();
	     
			    // process the spec / test (s) per requirement
			    requirementId = (int) me.getKey();

			    System.out.println("- - - - - - - - - -  > requirementId: " + requirementId);
			    
				descriptor = (CIdArrayDescriptor) me.getValue();
				
				switch (connectorType) {
			
					case 1:
					case 2:
						
						if (descriptor.idArray.size() > 0) {
					
							// The requirement id is collected: callers pass their
							// requirement set here.
							pallUsefulSpecIdVector.add(requirementId);
						
							for (Integer key : (ArrayList<Integer>) descriptor.idArray) {
								specOrTestId = key;
							
								System.out.println("- - - - - - - - - -  >>> " + specOrTestLabel + specOrTestId);
							
								// Type 2, requirement 3, level 6 and test 9 give 4_2_3_6_9,
								// written with from {4_2}R_3 and to {6}T_9.
								linkedId = 4 + "_" + connectorType + "_" + requirementId + "_" + specOrTestLevel + "_" + specOrTestId;
								
								if (!pvLinksContainedSet.contains(linkedId)) {
									
						  		} else {
						  			continue;
						  		}
							   
								pinputData.append("{");
								pinputData.append("\"from\":\"{4_" + connectorType + "}" + "R" +  "_" + requirementId + "\"" + ",");
								pinputData.append("\"to\":\"" + "{" + specOrTestLevel + "}" + idSeparator + specOrTestId + "\"" + ",");
								pinputData.append("\"value\":" + 1 + ",");
								pinputData.append("\"id\":" + "\"" + linkedId + "\"" + "");
								pinputData.append("}" + ",");
							   
								pvLinksContainedSet.add(linkedId);
							}
						}
					   
					   break;
					   
					case 6:
					case 8:
					case 10:
					case 13:
					case 16:
						
							// When present, the session engine answers for this user; otherwise
							// the connector's global engine is asked.
							AbstractIssueSource requirementEngine1 = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + connectorIndex);
							String url1 = "";
							if (requirementEngine1 != null) {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
								url1 = requirementEngine1.getIssueUrl(requirementId);
							} else {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
								url1 = ServiceLocator.getRequirementEngine(connectorIndex).getIssueUrl(requirementId);
							}
							
							// discard invalid requirements !!
							if (url1 != null && !url1.equals("not found")) {
								
								if (descriptor.idArray.size() > 0) {
						
									pallUsefulSpecIdVector.add(requirementId);
							
									for (Integer key : (ArrayList<Integer>) descriptor.idArray) {
										specOrTestId = key;
									
										System.out.println("- - - - - - - - - -  >>> " + specOrTestLabel + specOrTestId);
								
										// This uses the hyphen form for engine-resolved
										// requirements, e.g. 4_6_3-5_40 for type 6, requirement 3
										// and specification 40.
										linkedId = 4 + "_" + connectorType + "_" + requirementId + "-" + specOrTestLevel + "_" + specOrTestId;
										
										if (!pvLinksContainedSet.contains(linkedId)) {
										
										} else {
											continue;
										}
									   
										pinputData.append("{");
										// Unlike appendRequirementToSpecLinks, this puts the
										// engine's string after an R_ prefix, so the from fields
										// of the two methods differ for the same requirement.
										pinputData.append("\"from\":\"{4_" + connectorType + "}" + "R" +  "_" + url1 + "\"" + ",");
										pinputData.append("\"to\":\"" + "{" + specOrTestLevel + "}" + idSeparator + specOrTestId + "\"" + ",");
										pinputData.append("\"value\":" + 1 + ",");
										pinputData.append("\"id\":" + "\"" + linkedId + "\"" + "");
										pinputData.append("}" + ",");
									   
										pvLinksContainedSet.add(linkedId);
									}
								}
							}
						
							break;
					}
		   }
		}
	}
	
	/**
	 * Emits every specification-to-test link for the ids in pallUsefulSpecIdVector, with the same
	 * from, to and id forms as appendSpecToTestLinks but with no duplicate check, so repeated
	 * calls repeat links. All linked test ids are added to palltestIdVector, which
	 * appendTestToDefectLinks then reads. A null descriptor or an empty list adds nothing.
	 */
	static void appendUsefulSpecToTestLinks(HttpSession session, StringBuffer pinputData, LinkedHashSet pallUsefulSpecIdVector, LinkedHashSet palltestIdVector) {
		
		if (pallUsefulSpecIdVector != null && pallUsefulSpecIdVector.size() != 0) {
		
			HashMap hashMapSpecificationsTests = new HashMap();
		
			hashMapSpecificationsTests = ServiceLocator.getEstimateCalculator().getSpecTestLinksBySpec(new Vector(pallUsefulSpecIdVector));
		
			System.out.println("- - - allUsefulSpecificationIds: " + pallUsefulSpecIdVector);
			System.out.println("- - - hashMapSpecificationsTests: " + hashMapSpecificationsTests);
					  
			Map.Entry me = null;
			int specificationId = 0;
			CIdArrayDescriptor descriptor = null;
			Integer linkedKey = null;
		
			for (Iterator it = hashMapSpecificationsTests.entrySet().iterator(); it.hasNext();) {

			    me = (Map.Entry) it.next();
	     
			    // process the test
			    specificationId = (int) me.getKey();
			    
			    descriptor = (CIdArrayDescriptor) me.getValue();

			    if (descriptor != null && descriptor.idArray.size() > 0) {
		    	  
				   // Test ids are collected before their links are written; the LinkedHashSet
				   // keeps one copy of a test linked from several specifications.
				   palltestIdVector.addAll(descriptor.idArray);
					
				   for (Integer key : (ArrayList<Integer>) descriptor.idArray) {

					   linkedKey = key;
				   	
				   	   pinputData.append("{");
				   	   pinputData.append("\"from\":\"" + "{" + 5 + "}" + "S_" + specificationId + "\"" + ",");
				   	   pinputData.append("\"to\":\"" + "{" + 6 + "}" + "T_" + linkedKey + "\"" + ",");
				       pinputData.append("\"value\":" + 1 + ",");
				   	   pinputData.append("\"id\":" + "\"" + 5 + "_" + specificationId + "_" + 6 + "_" + linkedKey + "" + "\"");
				   	   pinputData.append("}" + ",");
				   }
				}
			}
		}
	}
	
	/**
	 * Emits links from each test in palltestIdVector to its defects in every configured
	 * bug-tracking connector, querying the calculator once per connector index from 0 up to
	 * nbConnectors. There is no duplicate check, and connector types outside 1 to 16 add nothing.
	 */
	static void appendTestToDefectLinks(HttpSession session, StringBuffer pinputData, LinkedHashSet palltestIdVector) {
		
		if (palltestIdVector != null && palltestIdVector.size() != 0) {
			
			HashMap hashMapTestsDefects = new HashMap();
			
			short connectorType;

			// Level 10 is paired with the connector type in the to field, e.g. {10_3}.
			int parentItemIdLevel = 10;
			
			CIdArrayDescriptor descriptor = null;
		
			int parentTestId;
			int parentDefectId;
		
			AbstractQueryEngine engine = null;
			
			// A connector count of zero leaves the buffer unchanged.
			for (int connectorIndex = 0; connectorIndex < AppContext.bugTrackingConfigBackup.nbConnectors; connectorIndex++) {

				connectorType = ReportFieldUtils.connectorTypeAt(connectorIndex);
				ReportFieldUtils.connectorTypeName(connectorIndex);
			
				// build the link directly from both test and defects:
				hashMapTestsDefects = ServiceLocator.getEstimateCalculator().getTestDefectLinksByTest(connectorIndex, new Vector(palltestIdVector));
			
				// build the links related to the current batch of tests
				for (Iterator it1 = hashMapTestsDefects.entrySet().iterator(); it1.hasNext();) {
			
				    Map.Entry me1 = (Map.Entry) it1.next();
		     
				    // process the tests
		    	
				    parentTestId = (int) me1.getKey();
				    descriptor = (CIdArrayDescriptor) me1.getValue();

				    // ////////////////////////////////////////////
				    // register the links !!!!!
				    // ////////////////////////////////////////////
				    switch (connectorType) {
				    
				    	// Types 1 and 2 name the defect by numeric id: test 7 and defect 55 on
				    	// type 1 give
				    	// {"from":"{6}T_7","to":"{10_1}D_55","value":1,"id":"6_7_10_1_55"}.
				    	case 1:
				    	case 2:
				    			
				    		if (descriptor != null && descriptor.idArray.size() > 0) {
				    		
				    			for (Integer key : (ArrayList<Integer>) descriptor.idArray) {
						    	
									parentDefectId = key;
							    	
									pinputData.append("{");
									pinputData.append("\"from\":\"" + "{" + 6 + "}" + "T_" + parentTestId + "\"" + ",");
									pinputData.append("\"to\":\"" + "{" + parentItemIdLevel + "_" + connectorType + "}" + "D_" + parentDefectId + "\"" + ",");
									pinputData.append("\"value\":" + 1 + ",");
									pinputData.append("\"id\":" + "\"" + 6 + "_" + parentTestId + "_" + parentItemIdLevel + "_" + connectorType + "_" + parentDefectId + "\"");
									pinputData.append("}" + ",");
								}
				    		}
				    		
				    		break;
				    	
				    	// Types 3 to 16 name the defect by the string the bug-tracking engine
				    	// returns for it; a null result or "not found" drops that link.
				    	case 3:
				    	case 4:
				    	case 5:
				    	case 6:
				    	case 7:
				    	case 8:
				    	case 9:
				    	case 10:
				    	case 11:
				    	case 12:
				    	case 13:
				    	case 14:
				    	case 15:
				    	case 16:

				    		if (descriptor != null && descriptor.idArray.size() > 0) {
					    		
				    			for (Integer key : (ArrayList<Integer>) descriptor.idArray) {
							    	
									parentDefectId = key;
							    	
									// The session is read for each defect, and a per-user engine
									// stored under this connector index wins over the global one.
									engine = (AbstractQueryEngine) session.getAttribute("thirdparty.bugtracking.engine." + connectorIndex);
									String url = "";
									if (engine != null) {
										CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
										url = engine.describeIssue(parentDefectId);
									} else {
										CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
										url = ServiceLocator.getBugTrackingEngine(connectorIndex).describeIssue(parentDefectId);
									}
								
									if (url != null && !url.equals("not found")) {
							    	
										pinputData.append("{");
										pinputData.append("\"from\":\"" + "{" + 6 + "}" + "T_" + parentTestId + "\"" + ",");
										// The engine's string goes through jsonEscape because it
										// sits inside a JSON string, where a quote or backslash in
										// it would otherwise end the value early.
										pinputData.append("\"to\":\"" + "{" + parentItemIdLevel + "_" + connectorType + "}" + jsonEscape(url) + "" + "\"" + ",");
										pinputData.append("\"value\":" + 1 + ",");
										// The hyphen before the level marks engine-resolved links:
										// test 7 and defect 55 on type 3 give 6_7-10_3_55.
										pinputData.append("\"id\":" + "\"" + 6 + "_" + parentTestId + "-" + parentItemIdLevel + "_" + connectorType + "_" + parentDefectId + "\"");
										pinputData.append("}" + ",");
									}
								}
				    		}
				    	
				    		break;
				    }
				}
			}
		}
	}
		
	/**
	 * Writes the same test-to-defect links as appendTestToDefectLinks, with the same forms and no
	 * duplicate check, but for the single connector given by connectorIndex instead of looping
	 * over all connectors.
	 */
	static void appendConnectorTestToDefectLinks(HttpSession session, StringBuffer pinputData, int connectorIndex, LinkedHashSet testIdVector, LinkedHashSet defectIdVector) {
		
		if (testIdVector != null && testIdVector.size() != 0) {
		
			HashMap hashMapTestsDefects = new HashMap();
		
			short connectorType;
			int parentItemIdLevel = 10;
			CIdArrayDescriptor descriptor = null;
			int parentTestId;
			int parentDefectId;
		
			AbstractQueryEngine engine = null;
		
			// The type is read once because every link in this call belongs to one connector.
			connectorType = ReportFieldUtils.connectorTypeAt(connectorIndex);
			ReportFieldUtils.connectorTypeName(connectorIndex);
		
			// build the link directly from both test and defects:
			hashMapTestsDefects = ServiceLocator.getEstimateCalculator().getTestDefectLinksByTest(connectorIndex, new Vector(testIdVector));
		
			// build the links related to the current batch of tests
			for (Iterator it1 = hashMapTestsDefects.entrySet().iterator(); it1.hasNext();) {
		
			    Map.Entry me1 = (Map.Entry) it1.next();
	     
			    // process the tests
		    	
			    parentTestId = (Integer) me1.getKey();
			    descriptor = (CIdArrayDescriptor) me1.getValue();
			    
			    // ////////////////////////////////////////////
			    // register the links !!!!!
			    // ////////////////////////////////////////////
			    switch (connectorType) {

			    // Output here matches appendTestToDefectLinks, e.g. T_7 to {10_2}D_55 with id
			    // 6_7_10_2_55.
			    case 1:
			    case 2:
			    			
			    	if (descriptor != null && descriptor.idArray.size() > 0) {
			    		
						for (Integer key : (ArrayList<Integer>) descriptor.idArray) {
					    	
							parentDefectId = key;
							
					    	defectIdVector.add(parentTestId);
					    	
							pinputData.append("{");
							pinputData.append("\"from\":\"" + "{" + 6 + "}" + "T_" + parentTestId + "\"" + ",");
							pinputData.append("\"to\":\"" + "{" + parentItemIdLevel + "_" + connectorType + "}" + "D_" + parentDefectId + "\"" + ",");
							pinputData.append("\"value\":" + 1 + ",");
							pinputData.append("\"id\":" + "\"" + 6 + "_" + parentTestId + "_" + parentItemIdLevel + "_" + connectorType + "_" + parentDefectId + "\"");
							pinputData.append("}" + ",");
						}
			    	}
			    		
			    	break;
			    	
			    case 3:
			    case 4:
			    case 5:
			    case 6:
			    case 7:
			    case 8:
			    case 9:
			    case 10:
			    case 11:
			    case 12:
			    case 13:
			    case 14:
			    case 15:
			    case 16:

			    	if (descriptor != null && descriptor.idArray.size() > 0) {
			    		
						for (Integer key : (ArrayList<Integer>) descriptor.idArray) {	
					    	
					    	// parent ItemId
							parentDefectId = key;
					    	
							// An entry goes into defectIdVector for each listed defect, before and
							// regardless of the engine lookup below.
							defectIdVector.add(parentTestId);
					    	
							// Looked up for each defect, with the session engine preferred over
							// the global one, as in appendTestToDefectLinks.
							engine = (AbstractQueryEngine) session.getAttribute("thirdparty.bugtracking.engine." + connectorIndex);
							String url = "";
							if (engine != null) {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
								url = engine.describeIssue(parentDefectId);
							} else {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
								url = ServiceLocator.getBugTrackingEngine(connectorIndex).describeIssue(parentDefectId);
							}
						
							// Null or "not found" means the engine could not resolve the defect,
							// so no link is written for it.
							if (url != null && !url.equals("not found")) {
					    	
								pinputData.append("{");
								pinputData.append("\"from\":\"" + "{" + 6 + "}" + "T_" + parentTestId + "\"" + ",");
								pinputData.append("\"to\":\"" + "{" + parentItemIdLevel + "_" + connectorType + "}" + jsonEscape(url) + "" + "\"" + ",");
								pinputData.append("\"value\":" + 1 + ",");
								pinputData.append("\"id\":" + "\"" + 6 + "_" + parentTestId + "-" + parentItemIdLevel + "_" + connectorType + "_" + parentDefectId + "\"");
								pinputData.append("}" + ",");
							}
						}
			    	}
			    	
			    	break;
			    }
			}
		}
	}

}
