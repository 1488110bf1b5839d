package acme;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MultiThread core methods to insert data in database
 *
 */

public class DatabaseInserter implements ImportTask,AttachmentSql
{		
	/**
	* create Tests dependencies structure
	* @param testsId test to link to
	* @param scheme_id test id to link parent tests to
	* @return number of created structure
	*/
	public int addParentTests(Vector<String> testsId,
									  String scheme_id)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"affecting add tests " + testsId + " as parents of test " + scheme_id + "...");
			
		if(testsId.size() <= 0)
			return 0;
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{			
			if( AppSettings.activeTabInnerIndex == 2)
			{
				// Oracle INSERT ALL :
				// INSERT ALL
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId0)
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId1)
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId2)
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId3)
				// SELECT * FROM dual
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (#test_id#, #tests_id#) #LOOP_STOP# SELECT * FROM dual",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId," ");			
			}
			else if( AppSettings.activeTabInnerIndex == 3)
			{			
				// SQL SERVER UNION :
				// INSERT INTO table_test_dependencies (test_id, dependsFromTest_id)
				// SELECT scheme_id, testsId0 UNION ALL
				// SELECT scheme_id, testsId1 UNION ALL
				// SELECT scheme_id, testsId2
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) #LOOP_START#SELECT #test_id#, #tests_id# #LOOP_STOP#",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId,"UNION ALL ");
			}
		}
		else
		{
			// MYSQL/H2 INSERT :
			// INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES
			// (scheme_id, testsId0), (scheme_id, testsId1), (scheme_id, testsId2);
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES #LOOP_START#(#test_id#, #tests_id#)#LOOP_STOP#",
					  										   "#test_id#",scheme_id,
					  										   "#tests_id#",testsId,",");	
			
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* create Tests dependencies structure
	* @param testsId tests to link to
	* @param scheme_id test id to link child tests to
	* @return number of created structure
	*/
	public int replaceChildTests(Vector<String> testsId,
										 String scheme_id)
	{				
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting tests " + testsId + " as childs of test " + scheme_id + "...");
		
		//Reset previous child tests of this test
		int returnValue = ServiceLocator.getCacheService().deleteChildTests(scheme_id);
					
		if( returnValue == -1)
		{						
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete tests...");
							
			return -1;
		}
		
		return addChildTests(testsId, scheme_id);
	}
	
	/**
	* Add dependencies structure
	* @param testsId tests to link to
	* @param scheme_id test id to link child tests to
	* @return number of created structure
	*/
	public int addChildTests(Vector<String> testsId,
								     String scheme_id)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting add tests " + testsId + " as childs of test " + scheme_id + "...");
		
		if(testsId.size() <= 0)
			return 0;
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{
			if( AppSettings.activeTabInnerIndex == 2)
			{
				//Oracle INSERT ALL :
				//INSERT ALL
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id1, test_id_1)
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id2, test_id_1)
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id3, test_id_1)
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id4, test_id_1)
				//SELECT * FROM dual				
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (#tests_id#, #test_id#)#LOOP_STOP# SELECT * FROM dual",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId," ");			
			}
			else if( AppSettings.activeTabInnerIndex == 3)
			{			
				//SQL SERVER UNION :
				//INSERT INTO table_test_dependencies (test_id, dependsFromTest_id)
				//SELECT schemes_id1, test_id_1 UNION ALL 
				//SELECT schemes_id2, test_id_1 UNION ALL 
				//SELECT schemes_id3, test_id_1 UNION ALL 
				//SELECT schemes_id4, test_id_1				
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id)#LOOP_START#SELECT #tests_id#, #test_id# #LOOP_STOP#",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId,"UNION ALL ");
			}
		}
		else
		{
			//MYSQL/H2 INSERT :
			//INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES 
			//(schemes_id1, test_id_1), (schemes_id2, test_id_1), (schemes_id3, test_id_1), (schemes_id4, test_id_1)
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES #LOOP_START#(#tests_id#, #test_id#)#LOOP_STOP#",
																	   "#test_id#",scheme_id,
																	   "#tests_id#",testsId,",");		
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* link defects to execution
	* @param indexOfXdefTable connection index stored with the links
	* @param defectsId vector to add (links to)
	* @param executionsId vector to add (links to)
	* @return number of created links
	*/
	public int linkDefectsToExecution(int indexOfXdefTable,
									  Vector<String> defectsId,
									  Vector<String> executionsId)
	{				
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"linking defects " + defectsId + " to test execution " + executionsId + " (index=" + indexOfXdefTable + ")...");
		
		//Reset previous defects linked to these executions
		if( executionsId.size() > 0)
		{
			int returnValue = ServiceLocator.getCacheService().deleteTestExecutionDefects(indexOfXdefTable,
					 																	executionsId);
								
			if( returnValue == -1)
			{			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
						"couldn't delete test execution defects...");
								
				return -1;
			}
		}
		
		if(defectsId.size() <= 0)
			return 0;
		
		System.out.println("- - - -  SQL QUERY = " + "INSERT IGNORE INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable));
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{
			if( AppSettings.activeTabInnerIndex == 3)
			{			
				ServiceLocator.getCacheService().deleteExistingTestExecutionDefects(indexOfXdefTable, executionsId, defectsId);				
	
				//SQL SERVER
				//INSERT INTO table_test_exec_def 
				//SELECT defectId1, execId1, connIndex UNION ALL SELECT defectId1, execId2, connIndex UNION ALL 
				//SELECT defectId2, execId1, connIndex UNION ALL SELECT defectId2, execId2, connIndex
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_exec_def #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																				   "#test_exec_id#",executionsId,
																				   "#defect_id#",defectsId,"UNION ALL ");
			}
			else if( AppSettings.activeTabInnerIndex == 2)
			{
				int result = 0;				
				
				// One MERGE per defect/execution pair
				for(int i=0;i<defectsId.size();i++)
				{
					for(int j=0;j<executionsId.size();j++)
					{						
						int iterationResult = this.executeInsert((short) 1,
								  								 "MERGE INTO table_test_exec_def ttarget USING (     SELECT #defect_id# AS did, #test_exec_id# AS teid     FROM dual     ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id) WHEN NOT MATCHED THEN    INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, #conn_index#)".replaceAll("#test_exec_id#", executionsId.get(j)+"").replaceAll("#defect_id#", defectsId.get(i)+"").replaceFirst("#conn_index#", ""+indexOfXdefTable),
								  								 (String) null);
						
						if(iterationResult < 0)
							result = -1;
					}
				}
				
				if(result == -1)
					return -1;
				
				return defectsId.size()*executionsId.size();
			}
			else
				return -1;
		}
		else
		{
			//MYSQL INSERT :
			//INSERT IGNORE INTO table_test_exec_def VALUES 
			//(defectId1, execId1, connIndex), (defectId1, execId2, connIndex), (defectId2, execId1, connIndex)
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT IGNORE INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																	"#test_exec_id#",executionsId,
																	"#defect_id#",defectsId,",");
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* link defects to exploratory session
	* @param indexOfXdefTable connection index stored with the links
	* @param defectsId vector to add (links to)
	* @param explId vector to add (links to)
	* @return number of created links
	*/
	public int linkDefectsToExploratorySession(int indexOfXdefTable,
											   Vector<String> defectsId,
											   Vector<String> explId)
	{				
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"linking defects " + defectsId + " to exploratory session " + explId + "...");
		
		//Reset previous defects linked to these exploratory sessions
		int returnValue = ServiceLocator.getCacheService().deleteExploratorySessionDefects(indexOfXdefTable,
				 																explId);
					
		if( returnValue == -1)
		{			
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete exploratory sessions defects...");
							
			return -1;
		}
		
		if(defectsId.size() <= 0)
			return 0;
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{
			if( AppSettings.activeTabInnerIndex == 3)
			{			
				ServiceLocator.getCacheService().deleteExistingExploratorySessionDefects(indexOfXdefTable, defectsId, explId);
				
				//SQL SERVER
				//INSERT INTO table_def_expl 
				//SELECT defectId1, explId1, connIndex UNION ALL SELECT defectId1, explId2, connIndex UNION ALL 
				//SELECT defectId2, explId1, connIndex UNION ALL SELECT defectId2, explId2, connIndex
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_expl #LOOP_START#SELECT #defect_id#, #expl_id#, #conn_index# #LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																				   "#expl_id#",explId,
																				   "#defect_id#",defectsId,"UNION ALL ");
			}
			else if( AppSettings.activeTabInnerIndex == 2)
			{
				int result = 0;
				
				// One MERGE per defect/session pair
				for(int i=0;i<defectsId.size();i++)
				{
					for(int j=0;j<explId.size();j++)
					{						
						int iterationResult = this.executeInsert((short) 1,
								  								 "MERGE INTO table_def_expl ttarget USING (     SELECT #defect_id# AS did, #expl_id# AS eid, #conn_index# AS iid     FROM dual     ) tsource ON (tsource.did = ttarget.defect_id AND tsource.eid = ttarget.expl_id AND tsource.iid = ttarget.conn_index) WHEN NOT MATCHED THEN    INSERT (defect_id, expl_id, conn_index) VALUES (tsource.did, tsource.eid, tsource.iid)".replaceAll("#expl_id#", explId.get(j)+"").replaceAll("#defect_id#", defectsId.get(i)+"").replaceFirst("#conn_index#", ""+indexOfXdefTable),
								  								 (String) null);
						
						if(iterationResult < 0)
							result = -1;
					}
				}
				
				if(result == -1)
					return -1;
				
				return defectsId.size()*explId.size();
			}
			else
				return -1;
		}
		else
		{
			//MYSQL INSERT :
			//INSERT IGNORE INTO table_def_expl VALUES 
			//(defectId1, explId1, connIndex), (defectId1, explId2, connIndex), (defectId2, explId1, connIndex)
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT IGNORE INTO table_def_expl VALUES #LOOP_START#(#defect_id#, #expl_id#, #conn_index#)#LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																	"#expl_id#",explId,
																	"#defect_id#",defectsId,",");
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* Set user group access to folders, companies and categories
	* @param userGroupId group id to set access for
	* @param foldersId folders the group gets access to
	* @param companiesId companies the group gets access to
	* @param categoriesId categories the group gets access to
	* @return number of created structure
	*/
	public int setUserGroupAccess(String userGroupId,
										  Vector<String> foldersId,
										  Vector<String> companiesId,
										  Vector<String> categoriesId)
	{		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting access rights " + foldersId + " to user group " + userGroupId + "...");
		
		//Reset previous access rights of this user group
		int result = ServiceLocator.getCacheService().deleteUserGroupAccess(userGroupId);
		
		if( result == -1)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete user group members...");
							
			return -1;
		}
		
		int insertSuccessCount = 0;
		
		if(foldersId.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_usergroup_folder VALUES (#usergroup_id#, #folder_id#)#LOOP_STOP# SELECT * FROM dual",
																			   "#usergroup_id#",userGroupId,
																			   "#folder_id#",foldersId," ");		
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_folder #LOOP_START#SELECT #usergroup_id#, #folder_id# #LOOP_STOP#",
																				   "#usergroup_id#",userGroupId,
																				   "#folder_id#",foldersId,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_folder VALUES #LOOP_START#(#usergroup_id#, #folder_id#)#LOOP_STOP#",
																			     "#usergroup_id#",userGroupId,
																			     "#folder_id#",foldersId,",");			
			}

			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}		

		if(companiesId.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_usergroup_company VALUES (#usergroup_id#, #company_id#)#LOOP_STOP# SELECT * FROM dual",
							   "#usergroup_id#",userGroupId,
							   "#company_id#",companiesId," ");		
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_company #LOOP_START#SELECT #usergroup_id#, #company_id# #LOOP_STOP#",
							   "#usergroup_id#",userGroupId,
							   "#company_id#",companiesId,"UNION ALL ");			
				}
			}
			else
			{				
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_company VALUES #LOOP_START#(#usergroup_id#, #company_id#)#LOOP_STOP#",
						     										    "#usergroup_id#",userGroupId,
						     										    "#company_id#",companiesId,",");
			}		
			
			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}

		if(categoriesId.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_usergroup_category VALUES (#usergroup_id#, #category_id#)#LOOP_STOP# SELECT * FROM dual",
							   "#usergroup_id#",userGroupId,
							   "#category_id#",categoriesId," ");		
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_category #LOOP_START#SELECT #usergroup_id#, #category_id# #LOOP_STOP#",
							   "#usergroup_id#",userGroupId,
							   "#category_id#",categoriesId,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_category VALUES #LOOP_START#(#usergroup_id#, #category_id#)#LOOP_STOP#",
																		"#usergroup_id#",userGroupId,
																		"#category_id#",categoriesId,",");			
			}

			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}
		
		return insertSuccessCount;
	}
	
	/**
	* Set campaign session-agent correspondency
	* @param sessionId campaign session id
	* @param instanceIndexes agent id and instance index
	* @param instanceSyncTypes agent id and sync type
	* @return number of created structure, -2 if the user cancelled
	*/
	public int setCampaignSessionAgents(String sessionId,
										Hashtable<Integer, Integer> instanceIndexes,
										Hashtable<Integer, Short> instanceSyncTypes,
										boolean shareInstance,
										boolean askForConfirmation)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting agents " + instanceIndexes + " to campaign session " + sessionId + "...");
		
		// Confirmation for list modification
		if(askForConfirmation)
		{
			int response = CUtils.showQuestionNoYesMessage(AppSettings.rootFrame,
					   				  AppSettings.localization.getTerm("warning.title.Data_will_be_erase"),
															  AppSettings.localization.getTerm("warning.content.You_will_loose_former_results"),
															  AppSettings.localization.getTerm("warning.question.Confirm_choice_results_erased"),
															  3,
															  new Object[] { AppSettings.localization.getTerm("button.yes"),
															  				 AppSettings.localization.getTerm("button.no")});			
			
			if(response != 0)
			{
				/* Modification aborted */					
				if(response == 1)
					return -2;
				if(response == -1)
					return -2;
				
				return -2;
			}			
		}		
		
		//Reset previous agents of this campaign session
		int result = ServiceLocator.getCacheService().deleteAllSessionAgents(sessionId);
		
		if( result == -1)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete session agents...");
							
			return -1;
		}
		
		return addSessionAgents(sessionId,
								instanceIndexes,
								instanceSyncTypes,
								shareInstance);
	}
	
	/**
	* Delete agents from a campaign session
	* @param sessionId campaign session id
	* @param agentIds agents to remove
	* @return number of removed agents, -2 if the user cancelled
	*/
	public int deleteSessionAgents(String sessionId,
								   Vector<String> agentIds,
								   boolean askForConfirmation)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"deleting agents " + agentIds + " from campaign session " + sessionId + "...");
		
		if(agentIds.size() <= 0)
			return 0;
		
		// Confirmation for list modification
		if(askForConfirmation)
		{
			int response = CUtils.showQuestionNoYesMessage(AppSettings.rootFrame,
					   				  AppSettings.localization.getTerm("warning.title.Data_will_be_erase"),
															  AppSettings.localization.getTerm("warning.content.You_will_loose_former_results"),
															  AppSettings.localization.getTerm("warning.question.Confirm_choice_results_erased"),
															  3,
															  new Object[] { AppSettings.localization.getTerm("button.yes"),
															  				 AppSettings.localization.getTerm("button.no")});			
			
			if(response != 0)
			{
				/* Modification aborted */					
				if(response == 1)
					return -2;
				if(response == -1)
					return -2;
				
				return -2;
			}			
		}		
		
		int returnValue = ServiceLocator.getCacheService().removeSessionAgents(sessionId, agentIds);
					
		if( returnValue < 0)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete all session agents");
							
			return -1;
		}
		
		return agentIds.size();
	}
	
	/**
	* Add campaign session-agent correspondency
	* @param sessionId campaign session id
	* @param instanceIndexes agent id and instance index
	* @param instanceSyncTypes agent id and sync type
	* @return number of created structure
	*/
	public int addSessionAgents(String sessionId,
								Hashtable<Integer, Integer> instanceIndexes,
								Hashtable<Integer, Short> instanceSyncTypes,
								boolean shareInstance)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"adding agents " + instanceIndexes + " to campaign session " + sessionId + "...");
		
		int insertSuccessCount = 0;
		
		if(instanceIndexes.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectSessionAgents("INSERT ALL #LOOP_START#INTO table_instance (campaign_session_id, agent_id, instance_index, sync_type, any_agent) VALUES (#campaign_session_id#, #agent_id#, #instance_index#, #sync_type#, #any_agent#)#LOOP_STOP# SELECT * FROM dual",
																								   "#campaign_session_id#",sessionId,
																								   "#agent_id#","#instance_index#",instanceIndexes,"#sync_type#",instanceSyncTypes,"#any_agent#",shareInstance," ");			
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectSessionAgents("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index, sync_type, any_agent) #LOOP_START#SELECT #campaign_session_id#, #agent_id#, #instance_index#, #sync_type#, #any_agent# #LOOP_STOP#",
							   "#campaign_session_id#",sessionId,
							   "#agent_id#","#instance_index#",instanceIndexes,"#sync_type#",instanceSyncTypes,"#any_agent#",shareInstance,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectSessionAgents("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index, sync_type, any_agent) VALUES #LOOP_START#(#campaign_session_id#, #agent_id#, #instance_index#, #sync_type#, #any_agent#)#LOOP_STOP#",
																						 "#campaign_session_id#",sessionId,
																						 "#agent_id#","#instance_index#",instanceIndexes,"#sync_type#",instanceSyncTypes,"#any_agent#",shareInstance,",");			
			}

			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}
		
		return insertSuccessCount;
	}
	
	/**
	* Associate an agent to a campaign session if not already associated
	* @param campaignSessionId campaign session id
	* @param agentId agent id
	* @param shareInstance any agent flag
	*/
	public int ensureAgentAssociated(String campaignSessionId,
									 int agentId,
									 boolean shareInstance)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"ensuring agent " + agentId + " is associated to campaign session " + campaignSessionId + "...");
		
		int returnValue = ServiceLocator.getConfigService().countRows("table_instance",
									 														 "campaign_session_id",campaignSessionId,
									 														 "agent_id",""+agentId);
		
		//Associate the agent if no association exists yet
		if( returnValue <= 0)
		{
			Hashtable<Integer,Integer> listToAssociateWithSession = new Hashtable<Integer,Integer>();
			
			listToAssociateWithSession.put(agentId, 1);
			
			Hashtable<Integer,Short> syncIndexes = new Hashtable<Integer,Short>();
			
			syncIndexes.put(agentId, (short) 0);			
			
			return addSessionAgents(campaignSessionId,
					 									 listToAssociateWithSession,
					 									 syncIndexes,
					 									 shareInstance);
		}
		
		return 1;
	}
	
	/**
	* Set schedule agents
	* @param scheduleId schedule id
	* @param agentsCount agents id and count
	* @param agentSyncTypes agents id and sync type
	* @param anyAgent any agent flag
	* @return number of created structure
	*/
	public int setScheduleAgents(String scheduleId,
							  Hashtable<String, Integer> agentsCount,
							  Hashtable<String, Short> agentSyncTypes,
							  boolean anyAgent)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting agents " + agentsCount + " to schedule " + scheduleId + "...");
		
		//Reset previous agents of this schedule
		int result = ServiceLocator.getCacheService().deleteScheduleAgents(scheduleId);
		
		if( result == -1)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete schedule agents...");
							
			return -1;
		}
		
		if(agentsCount.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectScheduleAgents("INSERT ALL #LOOP_START#INTO table_sch_agent VALUES (#schedule_id#, #agent_id#, #nb_instance#, #sync_type#, #any_agent#)#LOOP_STOP# SELECT * FROM dual",
																								   "#schedule_id#",scheduleId,
																								   "#agent_id#","#nb_instance#",agentsCount,
																								   "#sync_type#",agentSyncTypes,
																								   "#any_agent#",anyAgent," ");			
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectScheduleAgents("INSERT INTO table_sch_agent #LOOP_START#SELECT #schedule_id#, #agent_id#, #nb_instance#, #sync_type#, #any_agent# #LOOP_STOP#",
							   "#schedule_id#",scheduleId,
							   "#agent_id#","#nb_instance#",agentsCount,
							   "#sync_type#",agentSyncTypes,
							   "#any_agent#",anyAgent,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectScheduleAgents("INSERT INTO table_sch_agent VALUES #LOOP_START#(#schedule_id#, #agent_id#, #nb_instance#, #sync_type#, #any_agent#)#LOOP_STOP#",
																							   "#schedule_id#",scheduleId,
																							   "#agent_id#","#nb_instance#",agentsCount,
																							   "#sync_type#",agentSyncTypes,
																							   "#any_agent#",anyAgent,",");			
			}

			return executeBatchUpdate((short) 2, 
									  orderedQueryVector);
		}

		return 0;
	}
	
	/**
	* Set instance sync id for a category
	* @param instanceName Instance to set to
	* @param category category to set
	* @param syncId id of sync to set
	*/
	public synchronized int updateInstanceSync(String instanceName,
											   String category,
											   String syncId)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"update instance " + instanceName + " category " + category + " to sync id " + syncId + "...");
		
		return executeInsertCore((short) 1,
						  		 CSqlUtils.computeStatement("INSERT INTO table_sync VALUES (#instance_id#, #category_id#, #sync_id#)",new String[][]{	{"#instance_id#", instanceName},
																				    												    			{"#category_id#", category},
																															{"#sync_id#", syncId}	}),
						  		 "instance_id",
						  		 true,
						  		 true);		
	}
}
