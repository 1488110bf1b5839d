package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Enumeration;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DatabaseInserter implements DatabaseConstants, DatabaseService {


	/**
	 * Add defect external folders that will become "default folders"
	 * to a given user group for a given TM connector index.
	 *
	 * @param folderIds a vector of folder IDs to add.
	 * @param userGroupId id of the user group.
	 * @param connectorIndex the TM connector index.
	 *
	 * @return the result of the batch update, 0 when there is nothing to add.
	 */
	public int insertDefectExternalFoldersToUserGroup(Vector folderIds, String userGroupId, String connectorIndex) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add defect external folders "+folderIds+" to user group "+userGroupId+" on connectorIndex "+connectorIndex+"...");
		// An empty vector returns 0 before any id is parsed, so a bad userGroupId or
		// connectorIndex is only caught when there are folders to add.
		if(folderIds.size()>0) {
			userGroupId = toSqlId(userGroupId);
			connectorIndex = toSqlId(connectorIndex);
			// If activeTabIndex is not 1, 2, 3 or 4, sqls stays empty and the empty batch is
			// passed to executeBatchUpdate.
			Vector sqls = new Vector();
			// activeTabIndex selects the SQL dialect: 2 uses Oracle's INSERT ALL, 3 an INSERT ... SELECT ... UNION ALL, 1 and 4 a multi-row VALUES
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					// connectorIndex is the same in every row, so it is substituted once in the
					// template before the loop expansion; only #usergroup_id# and #folder_id# are
					// left for computeMultipleStatement.
					sqls = CSqlUtils.computeMultipleStatement(
									("INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_def_folder VALUES (#usergroup_id#, #conn_index#, #folder_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual").replaceFirst("#conn_index#", connectorIndex),
									"#usergroup_id#", userGroupId,
									"#folder_id#", folderIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_def_folder #LOOP_START#SELECT #usergroup_id#, #conn_index#, #folder_id# #LOOP_STOP#"
									.replaceFirst("#conn_index#", connectorIndex),
									"#usergroup_id#", userGroupId,
									"#folder_id#", folderIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								("INSERT INTO table_usergroup_def_folder VALUES "+
								"#LOOP_START#(#usergroup_id#, #conn_index#, #folder_id#)#LOOP_STOP#").replaceFirst("#conn_index#", connectorIndex),
								"#usergroup_id#", userGroupId,
								"#folder_id#", folderIds,
								",");
			}
			int res = 0;
			try {
				// Any exception from the batch is swallowed, and res stays 0, so a failure looks
				// the same as the empty-input result.
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	/**
	 * Add user groups to a given folder.
	 *
	 * @param userGroupIds a vector of user group IDs to add.
	 * @param folderId the folder ID.
	 *
	 * @return the result of the batch update, 0 when there is nothing to add.
	 */
	public int addUserGroupsToFolder(Vector userGroupIds, String folderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group "+userGroupIds+" to folder "+folderId+"...");
		if(userGroupIds.size()>0) {
			folderId = toSqlId(folderId);

			Vector sqls = new Vector();
			// Same dialect switch as in insertDefectExternalFoldersToUserGroup: 2 for INSERT ALL,
			// 3 for SELECT ... UNION ALL, 1 and 4 for a multi-row VALUES list.
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_folder VALUES (#usergroup_id#, #folder_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#folder_id#", folderId,
									"#usergroup_id#", userGroupIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_folder #LOOP_START#SELECT #usergroup_id#, #folder_id# #LOOP_STOP#",
									"#folder_id#", folderId,
									"#usergroup_id#", userGroupIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_folder VALUES "+
								"#LOOP_START#(#usergroup_id#, #folder_id#)#LOOP_STOP#",
								"#folder_id#", folderId,
								"#usergroup_id#", userGroupIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	/**
	 * Copy rights from a given source folder, to a given destination folder.
	 *
	 * @param sourceFolderId the source folder ID.
	 * @param destFolderId the destination folder ID.
	 *
	 * @return the result of the insert.
	 */
	public int addUserGroupsFromParentFolder(String sourceFolderId, String destFolderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group from parent folder "+sourceFolderId+" to folder "+destFolderId+"...");
		// usergroup_folder
		String sql = "INSERT INTO table_usergroup_folder(usergroup_id, folder_id)" +
					" SELECT usergroup_id, #folder_id#" +
					" FROM table_usergroup_folder WHERE folder_id=#parent_folder_id#";
		// Both ids go through toSqlId before substitution, so a non-numeric id throws here instead
		// of reaching the database.
		sql = sql.replaceFirst("#folder_id#", toSqlId(destFolderId));
		sql = sql.replaceFirst("#parent_folder_id#", toSqlId(sourceFolderId));
		// Every group with rights on the source folder gets the same rights on the destination
		// folder; the method does not check for rows that already exist there.
		return executeInsert((short) 1, sql, (String) null);
	}

	/**
	 * Copy rights from companies to a given folder.
	 *
	 * @param companyId the company id
	 * @param folderId the folder id.
	 *
	 * @return the result of the insert.
	 */
	public int addUserGroupsFromCompany(String companyId, String folderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group from company "+companyId+" to folder "+folderId+"...");
		// usergroup_folder<-usergroup_company
		String sql = "INSERT INTO table_usergroup_folder(usergroup_id, folder_id)" +
					" SELECT usergroup_id, #folder_id#" +
					" FROM table_usergroup_company WHERE company_id=#company_id#";
		sql = sql.replaceFirst("#folder_id#", toSqlId(folderId));
		sql = sql.replaceFirst("#company_id#", toSqlId(companyId));
		return executeInsert((short) 1, sql, (String) null);
	}

	public int addUserGroupsFromCategories(String categoryId, String folderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group from categoryId "+categoryId+" to folder "+folderId+"...");
		// usergroup_folder<-usergroup_category
		String sql = "INSERT INTO table_usergroup_folder(usergroup_id, folder_id)" +
					" SELECT usergroup_id, #folder_id#" +
					" FROM table_usergroup_category WHERE category_id=#category_id#";
		sql = sql.replaceFirst("#folder_id#", toSqlId(folderId));
		sql = sql.replaceFirst("#category_id#", toSqlId(categoryId));
		return executeInsert((short) 1, sql, (String) null);
	}

	public int replaceCompaniesOfUserGroup(Vector companyIds, String userGroupId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting companies "+companyIds+" to user group "+userGroupId+"...");

		// The old links are deleted before the new ones are added, so if the add fails afterwards
		// the group keeps no companies at all.
		if(ServiceRegistry.getCacheService().deleteCompaniesOfUserGroup(userGroupId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete companies...");
			return -1;
		}

		// An empty companyIds vector clears every company of the group and returns 0.
		return addCompaniesToUserGroup(companyIds, userGroupId);
	}

	public int addCompaniesToUserGroup(Vector companyIds, String userGroupId) {

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add companies "+companyIds+" to user group "+userGroupId+"...");
		if(companyIds.size()>0) {
			userGroupId = toSqlId(userGroupId);

			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_company VALUES (#usergroup_id#, #company_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#usergroup_id#", userGroupId,
									"#company_id#", companyIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_company #LOOP_START#SELECT #usergroup_id#, #company_id# #LOOP_STOP#",
									"#usergroup_id#", userGroupId,
									"#company_id#", companyIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_company VALUES "+
								"#LOOP_START#(#usergroup_id#, #company_id#)#LOOP_STOP#",
								"#usergroup_id#", userGroupId,
								"#company_id#", companyIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int addUserGroupsToCompany(Vector userGroupIds, String companyId) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group "+userGroupIds+" to company "+companyId+"...");
		if(userGroupIds.size()>0) {
			companyId = toSqlId(companyId);

			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_company VALUES (#usergroup_id#, #company_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#company_id#", companyId,
									"#usergroup_id#", userGroupIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_company #LOOP_START#SELECT #usergroup_id#, #company_id# #LOOP_STOP#",
									"#company_id#", companyId,
									"#usergroup_id#", userGroupIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_company VALUES "+
								"#LOOP_START#(#usergroup_id#, #company_id#)#LOOP_STOP#",
								"#company_id#", companyId,
								"#usergroup_id#", userGroupIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int replaceCategoriesOfUserGroup(Vector categoryIds, String userGroupId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting categories "+categoryIds+" to user group "+userGroupId+"...");

		// This works like replaceCompaniesOfUserGroup: a failure after the delete leaves the group
		// with no categories.
		if(ServiceRegistry.getCacheService().deleteCategoriesOfUserGroup(userGroupId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete categories...");
			return -1;
		}

		return addCategoriesToUserGroup(categoryIds, userGroupId);
	}

	public int addCategoriesToUserGroup(Vector categoryIds, String userGroupId) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add categories "+categoryIds+" to user group "+userGroupId+"...");
		if(categoryIds.size()>0) {
			userGroupId = toSqlId(userGroupId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_category VALUES (#usergroup_id#, #category_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#usergroup_id#", userGroupId,
									"#category_id#", categoryIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_category #LOOP_START#SELECT #usergroup_id#, #category_id# #LOOP_STOP#",
									"#usergroup_id#", userGroupId,
									"#category_id#", categoryIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_category VALUES "+
								"#LOOP_START#(#usergroup_id#, #category_id#)#LOOP_STOP#",
								"#usergroup_id#", userGroupId,
								"#category_id#", categoryIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int addUserGroupsToCategory(Vector userGroupIds, String categoryId) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group "+userGroupIds+" to category "+categoryId+"...");
		if(userGroupIds.size()>0) {
			categoryId = toSqlId(categoryId);

			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_category VALUES (#usergroup_id#, #category_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#category_id#", categoryId,
									"#usergroup_id#", userGroupIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_category #LOOP_START#SELECT #usergroup_id#, #category_id# #LOOP_STOP#",
									"#category_id#", categoryId,
									"#usergroup_id#", userGroupIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_category VALUES "+
								"#LOOP_START#(#usergroup_id#, #category_id#)#LOOP_STOP#",
								"#category_id#", categoryId,
								"#usergroup_id#", userGroupIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int attachDefectToCampaignSessions(int connIndex, Vector cIds, String testId, String defectId) {
		return attachDefectToCampaignSessions(connIndex, cIds, testId, defectId, true);
	}

	public int attachDefectToCampaignSessions(int connIndex, Vector cIds, String testId, String defectId, boolean insertCache) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting defect "+defectId+" to campaign session "+cIds+" / test "+testId+"...");

		// With insertCache false, existing defect links are kept and the new ones are added on top
		// of them.
		if(insertCache==true) {
			if(ServiceRegistry.getCacheService().deleteDefectFromCampaignSessions(connIndex, testId, defectId)==-1) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete campaign sessions...");
				return -1;
			}
		}

		if(cIds.size()>0) {

			// Execution ids from all listed sessions are gathered first and attached in one call,
			// so either the whole set is attached or, on a parse failure, none of it is.
			Vector contentTestExecs = new Vector<Integer>();
			for(Enumeration e = cIds.elements();e.hasMoreElements();) {
				int cId = ((Integer)e.nextElement()).intValue();
				try {
					// testId goes through string concatenation here, so a null testId becomes the
					// text "null".
					Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getTestExecutionsOfCampaignSession(""+cId, ""+testId));
					NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "object");
					for(int i=0;i<list.getLength();i++) {
						contentTestExecs.add(Integer.valueOf(Integer.parseInt(list.item(i).getAttributes().getNamedItem("id").getNodeValue())));
					}
				} catch (NumberFormatException nfe) {
					// A non-numeric execution id returns 0 and attaches nothing, but the earlier
					// delete has already run when insertCache is true.
					return 0;
				}
			}
			return addTestExecutionsToDefect(connIndex, contentTestExecs, defectId);
		}
		return 0;
	}

	public int addTestExecutionsToDefect(int connIndex, Vector deIds, String defectId) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add test execution "+deIds+" to defect "+defectId+"...");
		if(deIds.size()>0) {
			defectId = toSqlId(defectId);
			// table_test_exec_def
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==3) {
					Vector<Integer> defectIds = new Vector<Integer>();
					// defectId has already been through toSqlId, so this parse cannot fail on
					// format, but it can still overflow int for ids above 2147483647.
					defectIds.add(Integer.valueOf(Integer.parseInt(defectId)));
					ServiceRegistry.getCacheService().deleteTestExecutionDefects(connIndex, deIds, defectIds);
					// Rows for this defect and these executions are deleted first because this
					// dialect has no insert-if-absent form here; the delete result is ignored, so
					// a failed delete can still let the insert hit duplicates.
					return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_test_exec_def #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#"
									.replaceFirst("#conn_index#", ""+connIndex),
									"#defect_id#", defectId,
									"#test_exec_id#", deIds,
									"UNION ALL "));
				}
				if(AppContext.activeTabIndex==2) {
					boolean failed = false;
					// Each execution gets its own MERGE so an existing defect/execution pair is
					// skipped instead of duplicated; one failing row does not stop the loop, and
					// the method then reports -1 for the whole set.
					for(int i=0;i<deIds.size();i++) {
						// replaceAll treats defectId as a replacement string; this is fine only
						// because toSqlId leaves nothing but digits and an optional minus sign.
						if(executeInsert((short) 1, ("MERGE INTO table_test_exec_def ttarget USING ( " +
										"    SELECT #defect_id# AS did, #test_exec_id# AS teid " +
										"    FROM dual " +
										"    ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id) WHEN NOT MATCHED THEN " +
										"   INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, #conn_index#)")
										.replaceAll("#defect_id#", defectId)
										.replaceAll("#test_exec_id#", ""+deIds.get(i))
										.replaceFirst("#conn_index#", ""+connIndex), (String) null) < 0) {
							failed = true;
						}
					}
					// On success this returns the number of executions handled, not the number of
					// rows actually inserted, since matched pairs insert nothing.
					return failed ? -1 : deIds.size();
				}
				// Any dialect index other than 1, 2, 3 or 4 lands here and nothing is written.
				return -1;
			}
			// Dialects 1 and 4 use INSERT IGNORE, so pairs that already exist are silently
			// skipped.
			return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
							"INSERT IGNORE INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#"
							.replaceFirst("#conn_index#", ""+connIndex),
							"#defect_id#", defectId,
							"#test_exec_id#", deIds,
							","));
		}
		return 0;
	}
	public int replaceDefectAssignees(Vector assignedToIds, String defectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting users "+assignedToIds+" as assignedTo of defect "+defectId+"...");

		// Deletion goes first, and a -1 from it stops the call before any assignee is written.
		if(ServiceRegistry.getCacheService().deleteDefectAssignees(defectId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete assignedTo...");
			return -1;
		}

		return addDefectAssignees(assignedToIds, defectId);
	}

	public int addDefectAssignees(Vector assignedToIds, String defectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting users "+assignedToIds+" as assignedTo of defect "+defectId+"...");

		if(assignedToIds.size()>0) {
			defectId = toSqlId(defectId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_def_int_assigned_to VALUES (#defect_id#, #assigned_to#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#defect_id#", defectId,
									"#assigned_to#", assignedToIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_def_int_assigned_to #LOOP_START#SELECT #defect_id#, #assigned_to# #LOOP_STOP#",
									"#defect_id#", defectId,
									"#assigned_to#", assignedToIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_def_int_assigned_to VALUES "+
								"#LOOP_START#(#defect_id#, #assigned_to#)#LOOP_STOP#",
								"#defect_id#", defectId,
								"#assigned_to#", assignedToIds,
								",");
			}
			// Unlike the user group methods, exceptions from this batch are not caught and reach
			// the caller.
			return executeBatchUpdate((short) 2, sqls);
		}
		return 0;
	}


	/**
	 * Inserts new discussion notification items.
	 *
	 * @param userIds the ids of the users.
	 * @param type Type.
	 * @param objId Id of object in discussions.
	 *
	 * @return the result of the batch update, 0 when there are no users.
	 */
	public int addDiscussionNotifications(Vector userIds, String type, String objId) {
		// type and objId are parsed here for the trace message before the size check, so malformed
		// values throw even when userIds is empty.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting users "+userIds+" to be notified on discussion "+NodeInfo2.describe(Short.parseShort(type), Integer.parseInt(objId))+"...");

		if(userIds.size()>0) {
			type = toSqlId(type);
			objId = toSqlId(objId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					// String.replace substitutes every occurrence of #type# and #id#, which keeps
					// the same values on every generated row.
					sqls = CSqlUtils.computeMultipleStatement(
									("INSERT ALL #LOOP_START#" +
									"INTO table_comment_notif (type, id, user_id) VALUES (#type#, #id#, #user_ids#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual").replace("#type#", type).replace("#id#", objId),
									"#user_ids#", userIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_comment_notif (type, id, user_id) #LOOP_START#SELECT #type#, #id#, #user_ids# #LOOP_STOP#"
									.replace("#type#", type).replace("#id#", objId),
									"#user_ids#", userIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								("INSERT INTO table_comment_notif (type, id, user_id) VALUES "+
								"#LOOP_START#(#type#, #id#, #user_ids#)#LOOP_STOP#").replace("#type#", type).replace("#id#", objId),
								"#user_ids#", userIds,
								",");
			}
			System.out.println("- - - - end 1 insertDiscussionNotifications()");
			return executeBatchUpdate((short) 2, sqls);
		}
		System.out.println("- - - - end 2 insertDiscussionNotifications()");
		return 0;
	}

	public int replaceProjectManagers(Vector parentUserIds, String projectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting managers "+parentUserIds+" to project "+projectId+"...");

		// If the delete fails, the call stops with -1 and the existing managers stay in place.
		if(ServiceRegistry.getCacheService().deleteProjectManagers(projectId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete managers...");
			return -1;
		}

		return addProjectManagers(parentUserIds, projectId);
	}

	public int addProjectManagers(Vector uIds, String projectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add managers "+uIds+" to project "+projectId+"...");

		if(uIds.size()>0) {
			projectId = toSqlId(projectId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_project_manager VALUES (#project_id#, #manager_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#project_id#", projectId,
									"#manager_id#", uIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_project_manager #LOOP_START#SELECT #project_id#, #manager_id# #LOOP_STOP#",
									"#project_id#", projectId,
									"#manager_id#", uIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_project_manager VALUES "+
								"#LOOP_START#(#project_id#, #manager_id#)#LOOP_STOP#",
								"#project_id#", projectId,
								"#manager_id#", uIds,
								",");
			}
			return executeBatchUpdate((short) 2, sqls);
		}
		return 0;
	}




	public int replaceTestParents(Vector parentTestIds, String testId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting tests "+parentTestIds+" as parents of test "+testId+"...");

		// The current parents are removed before addParentTests runs, so if that call fails the
		// test has no parents.
		if(ServiceRegistry.getCacheService().deleteTestParents(testId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete tests...");
			return -1;
		}

		return addParentTests(parentTestIds, testId);
	}

	/**
	 * Returns the numeric form of an id to be written into an SQL statement.
	 *
	 * @param id the id.
	 *
	 * @return the id as a number literal.
	 */
	private static String toSqlId(String id) {
		// Parsing to long and printing back means only plain decimal integers reach the SQL text:
		// " 042 " becomes "42", while anything non-numeric, empty or past the long range throws
		// NumberFormatException, and a null id throws NullPointerException.
		return Long.toString(Long.parseLong(id.trim()));
	}


}
