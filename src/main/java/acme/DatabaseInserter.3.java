package acme;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.Vector;

public class DatabaseInserter implements BugTrackerConnector, SqlScriptRunner {

	/**
	 * Replaces the stored links between a sut and some requirements of the connection 0
	 * @param requirementIds references of the requirements to link to the sut
	 * @param sutRefId reference of the sut
	 */
	public int linkRequirementsToSut(Vector requirementIds, String sutRefId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting requirements " + requirementIds + " to sut " + sutRefId + "...");
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index", "0", "table_sut_req", "sut_id", sutRefId);
		return insertSutRequirementLink(0, requirementIds, sutRefId);
	}

	/**
	 * Replaces the stored links between a requirement and some specifications
	 * @param specificationIds references of the specifications to link to the requirement
	 * @param requirementId reference of the requirement
	 */
	public int linkSpecificationsToRequirement(Vector specificationIds, String requirementId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting specifications " + specificationIds + " to requirement " + requirementId + "...");
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index", "0", "table_req_spec", "requirement_id", requirementId);
		return insertRequirementSpecLink(0, specificationIds, requirementId);
	}

	/**
	 * Replaces the stored links between some tests and a particular specification
	 * @param testIds references of the tests to link to the specification
	 * @param specificationId reference of the specification
	 */
	public int linkTestsToSpecification(Vector testIds, String specificationId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting tests " + testIds + " to specification " + specificationId + "...");
		SynchronizationServer.getCacheService().deleteLinks("table_spec_test", "specification_id", specificationId);
		return insertSpecificationTestLink(testIds, specificationId);
	}

	/**
	 * Replaces the stored links between some tests and a particular requirement
	 * @param testIds references of the tests to link to the requirement
	 * @param requirementId reference of the requirement
	 */
	public int linkTestsToRequirement(Vector testIds, String requirementId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting tests " + testIds + " to requirement " + requirementId + "...");
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index", "0", "table_req_test", "requirement_id", requirementId);
		return insertRequirementTestLink(0, testIds, requirementId);
	}

	/**
	 * Replaces the stored links between some specifications and a particular test
	 * @param specificationIds references of the specifications to link to the test
	 * @param testId reference of the test
	 */
	public int linkSpecificationsToTest(Vector specificationIds, String testId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting specifications " + specificationIds + " to test " + testId + "...");
		SynchronizationServer.getCacheService().deleteLinks("table_spec_test", "test_id", testId);
		return insertTestSpecificationLink(specificationIds, testId);
	}

	/**
	 * Replaces the stored links between some requirements and a particular specification
	 * @param requirementIds references of the requirements to link to the specification
	 * @param specificationId reference of the specification
	 */
	public int linkRequirementsToSpecification(Vector requirementIds, String specificationId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting requirements " + requirementIds + " to specification " + specificationId + "...");
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index", "0", "table_req_spec", "specification_id", specificationId);
		return insertSpecRequirementLink(0, requirementIds, specificationId);
	}
	

	/**
	 * Replaces the stored links between some requirements and a particular test
	 * @param requirementIds references of the requirements to link to the test
	 * @param testId reference of the test
	 */
	public int linkRequirementsToTest(Vector requirementIds, String testId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting requirements " + requirementIds + " to test " + testId + "...");
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index", "0", "table_req_test", "test_id", testId);
		return insertRequirementTestLinkVerbose(0, requirementIds, testId);
	}

	/**
	 * Replaces the stored links between some suts and a particular requirement
	 * @param sutIds references of the suts to link to the requirement
	 * @param requirementId reference of the requirement
	 */
	public int linkSutsToRequirement(Vector sutIds, String requirementId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting suts " + sutIds + " to requirement " + requirementId + "...");
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index", "0", "table_sut_req", "requirement_id", requirementId);
		return insertRequirementSutLink(0, sutIds, requirementId);
	}

	/**
	 * Replaces the stored links between some assets and a particular test
	 * @param assetIds references of the assets to link to the test
	 * @param testId reference of the test
	 */
	public int linkAssetsToTest(Vector assetIds, String testId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting assets " + assetIds + " to test " + testId + "...");
		SynchronizationServer.getCacheService().deleteLinks("table_test_asset", "test_id", testId);
		return insertTestAssetLink(assetIds, testId);
	}

	/**
	 * Replaces the stored links between some assets and a particular campaign session
	 * @param assetIds references of the assets to link to the campaign session
	 * @param campaignSessionId reference of the campaign session
	 */
	public int linkAssetsToCampaignSession(Vector assetIds, String campaignSessionId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting assets " + assetIds + " to campaign session " + campaignSessionId + "...");
		SynchronizationServer.getCacheService().deleteLinks("table_sess_asset", "campaign_session_id", campaignSessionId);
		return insertCampaignSessionAssetLink(assetIds, campaignSessionId);
	}

	/**
	 * Replaces the stored links between requirements
	 * @param connIndex connection index whose existing links of the requirement are cleared
	 * @param requirementIds references of the requirements to link to the requirement
	 * @param requirementRef reference of the requirement
	 */
	public int linkRequirementRelations(int connIndex, Vector requirementIds, String requirementRef) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting relationships " + requirementIds + " to requirement " + requirementRef + "...");
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index", connIndex + "", "table_req_req", "requirement_id", requirementRef);
		SynchronizationServer.getCacheService().deleteIndexedLinks("conn_index2", connIndex + "", "table_req_req", "requirement_id2", requirementRef);
		return insertRequirementRelation(0, 0, requirementIds, requirementRef);
	}

	/**
	 * Replaces the stored links between specifications
	 * @param referencedSpecIds references of the specifications to link to the specification
	 * @param specReference reference of the specification
	 */
	public int linkSpecificationRelations(Vector referencedSpecIds, String specReference) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "affecting relationships " + referencedSpecIds + " to specification " + specReference + "...");
		SynchronizationServer.getCacheService().deleteLinks("table_spec_spec", "specification_id", specReference);
		SynchronizationServer.getCacheService().deleteLinks("table_spec_spec", "specification_id2", specReference);
		return insertSpecificationRelation(referencedSpecIds, specReference);
	}

	// the requirement table depends on the kind of connection: 1 integrated, 2 generic, else external
	public int insertSutRequirementLink(int cacheIndex, Vector requirementIds, String sutRefId) {
		if (Connexion.visibleColumns[cacheIndex] == 1) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
					"table_req_int", "sut_id", sutRefId, "requirement_id", requirementIds);
		} else if (Connexion.visibleColumns[cacheIndex] == 2) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
					"table_req_generic", "sut_id", sutRefId, "requirement_id", requirementIds);
		} else {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
					null, "sut_id", sutRefId, "requirement_id", requirementIds);
		}
	}

	public int insertRequirementSpecLink(int cacheIndex, Vector specReferences, String requirementId) {
		return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
				"table_spec", "requirement_id", requirementId, "specification_id", specReferences);
	}

	public int insertSpecificationTestLink(Vector testRefsToLink, String specRef) {
		return addLinks("table_spec_test", "table_test", "specification_id", specRef, "test_id", testRefsToLink);
	}

	
	public int insertRequirementTestLink(int cacheIndex, Vector testRefsToLink, String requirementRefId) {
		return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
				"table_test", "requirement_id", requirementRefId, "test_id", testRefsToLink);
	}

	public int insertTestAssetLink(Vector assetIdsToLink, String testRef) {
		return addLinks("table_test_asset", "table_asset", "test_id", testRef, "asset_id", assetIdsToLink);
	}

	public int insertCampaignSessionAssetLink(Vector assetIdsToLink, String campaignSessionReference) {
		return addLinks("table_sess_asset", "table_asset", "campaign_session_id", campaignSessionReference, "asset_id", assetIdsToLink);
	}

	public int insertTestSpecificationLink(Vector specRefsToLink, String testRef) {
		return addLinks("table_spec_test", "table_spec", "test_id", testRef, "specification_id", specRefsToLink);
	}

	public int insertSpecRequirementLink(int cacheIndex, Vector requirementRefsToLink, String specRef) {
		if (Connexion.visibleColumns[cacheIndex] == 1) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
					"table_req_int", "specification_id", specRef, "requirement_id", requirementRefsToLink);
		} else if (Connexion.visibleColumns[cacheIndex] == 2) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
					"table_req_generic", "specification_id", specRef, "requirement_id", requirementRefsToLink);
		} else {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
					null, "specification_id", specRef, "requirement_id", requirementRefsToLink);
		}
	}

	public int insertRequirementTestLinkVerbose(int cacheIndex, Vector requirementRefsToLink, String testRef) {
		if (Connexion.visibleColumns[cacheIndex] == 1) {
			System.out.println("- - - - integrated");
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
					"table_req_int", "test_id", testRef, "requirement_id", requirementRefsToLink);
		} else if (Connexion.visibleColumns[cacheIndex] == 2) {
			System.out.println("- - - - generic");
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
					"table_req_generic", "test_id", testRef, "requirement_id", requirementRefsToLink);
		} else {
			System.out.println("- - - - external: " + Connexion.visibleColumns[cacheIndex]);
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
					null, "test_id", testRef, "requirement_id", requirementRefsToLink);
		}
	}

	public int insertRequirementSutLink(int cacheIndex, Vector referencedSuts, String referencedRequirement) {
		return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
				"table_sut", "requirement_id", referencedRequirement, "sut_id", referencedSuts);
	}

	public int insertRequirementRelation(int cacheIndex1, int cacheIndex2, Vector referencedRequirementIds, String requirementRef) {
		return addDoubleIndexedLinks("conn_index", cacheIndex1 + "", "conn_index2", cacheIndex2 + "",
				"table_req_req", null, "requirement_id", requirementRef, "requirement_id2", referencedRequirementIds);
	}

	public int insertSpecificationRelation(Vector referencedSpecifications, String specificationRef) {
		return addLinks("table_spec_spec", null, "specification_id", specificationRef, "specification_id2", referencedSpecifications);
	}

	

	
	
	
	/**
	 * Inserts a scanning job on a category.
	 */
	public int createScanningJob(String categoryId, String confId, String agentId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting scanning job on category " + categoryId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_scanning_job (category_id, conf_id, agent_id, scanning_job_status) VALUES (#category_id#, #conf_id#, #agent_id#, 5)",
				new String[][]{{"#category_id#", categoryId}, {"#conf_id#", confId}, {"#agent_id#", agentId}});
		return executeInsert((short) 1, request, "scanning_job_id");
	}

	public int createCompany(String companyName) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting company " + companyName + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_company (company_name) VALUES (#company_name#)",
				new String[][]{{"#company_name#", "'" + SqlEscaper.escapeSqlValue(companyName) + "'"}});
		return executeInsert((short) 1, request, "company_id");
	}

	public int createCategory(String categoryName, String categoryEnvDesc, String categoryJarName) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting category " + categoryName + "...");
		String request = CSqlUtils.computeStatement("INSERT INTO table_category (category_name, category_envDesc, category_jarName) VALUES (#category_name#, #category_description#, #category_launcher#)", new String[][]{{"#category_name#", "'" + SqlEscaper.escapeSqlValue(categoryName) + "'"}, {"#category_description#", "'" + SqlEscaper.escapeSqlValue(categoryEnvDesc) + "'"}, {"#category_launcher#", "'" + SqlEscaper.escapeSqlValue(categoryJarName) + "'"}});
		return executeInsert((short) 1, request, "category_id");
	}

	public int createUser(String folderId, String userName, String userPassword, String userLocal, String userEmail, String userTitle, String userEnabled, String userCountryId, String userLdap, String userLdapDn) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting user " + userName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_user (user_name, folder_id, user_password, user_local, user_email, title_id, user_enabled, country_id, ldap, ldap_dn, preferences) VALUES (#user_name#, #folder_id#, #user_password#, #user_local#, #user_email#, #title_id#, #user_enabled#, #country_id#, #ldap#, #ldap_dn#, '')",
				new String[][]{{"#user_name#", "'" + SqlEscaper.escapeSqlValue(userName) + "'"}, {"#user_password#", "'" + SqlEscaper.escapeSqlValue(userPassword) + "'"}, {"#folder_id#", folderId}, {"#user_local#", "'" + SqlEscaper.escapeSqlValue(userLocal) + "'"}, {"#user_email#", "'" + SqlEscaper.escapeSqlValue(userEmail) + "'"}, {"#title_id#", "'" + SqlEscaper.escapeSqlValue(userTitle) + "'"}, {"#user_enabled#", userEnabled}, {"#country_id#", "'" + SqlEscaper.escapeSqlValue(userCountryId) + "'"}, {"#ldap#",userLdap}, {"#ldap_dn#", "'" + SqlEscaper.escapeSqlValue(userLdapDn) + "'"}});
		return executeInsert((short) 1, request, "user_id");
	}

	public int createUserProfile(String profileName, String profileVisibility) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting user profile " + profileName + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_userprofile (userprofile_name, rights) VALUES (#userprofile_name#, #rights#)",
				new String[][]{{"#userprofile_name#", "'" + SqlEscaper.escapeSqlValue(profileName) + "'"}, {"#rights#", "'" + profileVisibility + "'"}});
		return executeInsert((short) 1, request, "userprofile_id");
	}

	public int createUserGroup(String folderId, String groupName) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting user group " + groupName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_usergroup (usergroup_name, folder_id)VALUES (#usergroup_name#, #folder_id#)",
				new String[][]{{"#usergroup_name#", "'" + SqlEscaper.escapeSqlValue(groupName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "usergroup_id");
	}

	public int createSut(String folderId, String sutName) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting sut " + sutName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sut (sut_name, folder_id) VALUES (#sut_name#, #folder_id#)",
				new String[][]{{"#sut_name#", "'" + SqlEscaper.escapeSqlValue(sutName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "sut_id");
	}

	public int createSutData(String sutId, String sutVersion, String sutStartDate, String sutStopDate, String sutDescription, String sutIntroduction, String sutConclusion, String sutRevision, String sutCoverage) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting sut content for sut " + sutId + "...");
		System.out.println("- - - - sutStartDate = " + CSqlUtils.dateTime(sutStartDate, Connexion.activeTabIndex));
		System.out.println("- - - - sutStopDate = " + CSqlUtils.dateTime(sutStopDate, Connexion.activeTabIndex));
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sut_data (sut_id, sut_version, start_date, stop_date, sut_description, date_submitted, revision, coverage, introduction, conclusion) VALUES (#sut_id#, #sut_version#, #sut_start_date#, #sut_stop_date#, #sut_description#, #date_submitted#, #revision#, #coverage#, #introduction#, #conclusion#)",
				new String[][]{{"#sut_id#", sutId}, {"#sut_version#", "'" + SqlEscaper.escapeSqlValue(sutVersion) + "'"}, {"#sut_start_date#", CSqlUtils.dateTime(sutStartDate, Connexion.activeTabIndex)}, {"#sut_stop_date#", CSqlUtils.dateTime(sutStopDate, Connexion.activeTabIndex)}, {"#sut_description#", "'" + SqlEscaper.escapeSqlValue(sutDescription) + "'"}, {"#introduction#", "'" + SqlEscaper.escapeSqlValue(sutIntroduction) + "'"}, {"#conclusion#", "'" + SqlEscaper.escapeSqlValue(sutConclusion) + "'"},
				{"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), Connexion.activeTabIndex)}, {"#revision#", sutRevision}, {"#coverage#", sutCoverage}});
		return executeInsert((short) 1, request, "data_id");
	}

	public int createAgent(String folderId, String agentName, String agentOs, String agentDescription) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting agent " + agentName + " " + agentOs + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_agent (agent_name, agent_os, agent_description, folder_id) VALUES (#agent_name#, #agent_os#, #agent_description#, #folder_id#)",
				new String[][]{{"#agent_name#", "'" + SqlEscaper.escapeSqlValue(agentName) + "'"}, {"#agent_os#", "'" + SqlEscaper.escapeSqlValue(agentOs) + "'"}, {"#agent_description#", "'" + SqlEscaper.escapeSqlValue(agentDescription) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "agent_id");
	}

	public int createDefinition(String definitionName, String definitionDescription) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting definition " + definitionName + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_definition (definition_name, definition_description) VALUES (#definition_name#, #definition_description#)",
				new String[][]{{"#definition_name#", "'" + SqlEscaper.escapeSqlValue(definitionName) + "'"}, {"#definition_description#", "'" + SqlEscaper.escapeSqlValue(definitionDescription) + "'"}});
		return executeInsert((short) 1, request, "definition_id");
	}

	public int createSqlReport(String folderId, String sqlReportName) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting sql report " + sqlReportName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sqlreport (sqlreport_name, folder_id) VALUES (#sqlreport_name#, #folder_id#)",
				new String[][]{{"#sqlreport_name#", "'" + SqlEscaper.escapeSqlValue(sqlReportName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "sqlreport_id");
	}

	public int createSqlReportData(String sqlReportId, String query, String sqlReportRevision) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting sql report content for sql report " + sqlReportId + "...");
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sqlreport_data (sqlreport_id, query, date_submitted, revision) VALUES (#sqlreport_id#, #query#, #date_submitted#, #revision#)",
				new String[][]{{"#sqlreport_id#", sqlReportId}, {"#query#", "'" + SqlEscaper.escapeSqlValue(query) + "'"}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), Connexion.activeTabIndex)}, {"#revision#", sqlReportRevision}});
		return executeInsert((short) 1, request, "data_id");
	}

	public int createAsset(String folderId, String assetName) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting asset " + assetName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_asset (asset_name, folder_id) VALUES (#asset_name#, #folder_id#)",
				new String[][]{{"#asset_name#", "'" + SqlEscaper.escapeSqlValue(assetName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "asset_id");
	}

	public int createAssetData(String assetId, String assetTypeId, String assetDescription, String assetCost, String assetCostUnit, String assetRevision) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting asset content for asset " + assetId + "...");
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_asset_data (asset_id, asset_type_id, asset_description, cost, cost_unit, date_submitted, revision) VALUES (#asset_id#, #asset_type_id#, #asset_description#, #cost#, #cost_unit#, #date_submitted#, #revision#)",
				new String[][]{{"#asset_id#", assetId}, {"#asset_type_id#", assetTypeId}, {"#asset_description#", "'" + SqlEscaper.escapeSqlValue(assetDescription) + "'"}, {"#cost#", assetCost}, {"#cost_unit#", assetCostUnit}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), Connexion.activeTabIndex)}, {"#revision#", assetRevision}});
		return executeInsert((short) 1, request, "data_id");
	}

	public int createGenericRequirement(String requirementExternalId, String folderId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting requirement " + requirementExternalId + " in folder " + folderId + "...");
		String request = CSqlUtils.computeStatement("INSERT INTO table_req_generic (folder_id, external_id) VALUES (#folder_id#, #external_id#)", new String[][]{{"#external_id#", "'" + SqlEscaper.escapeSqlValue(requirementExternalId) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "requirement_id");
	}

	public int createIntegratedRequirement(String folderId, String requirementExternalId) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting requirement " + requirementExternalId + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_req_int (folder_id, requirement_name) VALUES (#folder_id#, #requirement_name#)",
				new String[][]{{"#requirement_name#", "'" + SqlEscaper.escapeSqlValue(requirementExternalId) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "requirement_id");
	}

	public int createRequirement(String requirementId, String requirementDescription, String requirementType, String requirementPriority, String requirementStatus, String requirementCoverage, String requirementRevision) {
		return createRequirementData(requirementId, requirementDescription, requirementType, requirementPriority, requirementStatus, requirementCoverage, "0", "0", "0", "0", "0", requirementRevision);
	}

	public int createRequirementData(String requirementId, String requirementDescription,
			String requirementType, String requirementPriority, String requirementStatus,
			String requirementCoverage, String requirementRiskUsage, String requirementRiskComplexity,
			String requirementRiskMaturity, String requirementRiskImpact, String requirementRisk,
			String requirementRevision) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting requirement content for requirement " + requirementId + "...");
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		if (Connexion.activeTabIndex == 1 || Connexion.activeTabIndex == 4 || Connexion.activeTabIndex == 3) {
			String request =
					CSqlUtils.computeStatement("INSERT INTO table_req_int_data (requirement_id, requirement_description, type, priority, status, date_submitted, revision, coverage, risk_usage, risk_complexity, risk_maturity, risk_impact, risk) VALUES (#requirement_id#, #requirement_description#, #type#, #priority#, #status#, #date_submitted#, #revision#, #coverage#, #risk_usage#, #risk_complexity#, #risk_maturity#, #risk_impact#, #risk#)",
					new String[][]{{"#requirement_id#", requirementId}, {"#requirement_description#", "'" + SqlEscaper.escapeSqlValue(requirementDescription) + "'"}, {"#type#", requirementType}, {"#priority#", requirementPriority}, {"#status#", requirementStatus}, {"#coverage#", requirementCoverage}, {"#risk_usage#", requirementRiskUsage}, {"#risk_complexity#", requirementRiskComplexity}, {"#risk_maturity#", requirementRiskMaturity}, {"#risk_impact#", requirementRiskImpact}, {"#risk#", requirementRisk}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), Connexion.activeTabIndex)}, {"#revision#", requirementRevision}});
			return executeInsert((short) 1, request, "data_id");
		} else if (Connexion.activeTabIndex == 2) {
			// the description is passed separately and bound to the '?' placeholder
			String request =
					CSqlUtils.computeStatement("INSERT INTO table_req_int_data (requirement_id, requirement_description, type, priority, status, date_submitted, revision, coverage, risk_usage, risk_complexity, risk_maturity, risk_impact, risk) VALUES (#requirement_id#, ?, #type#, #priority#, #status#, #date_submitted#, #revision#, #coverage#, #risk_usage#, #risk_complexity#, #risk_maturity#, #risk_impact#, #risk#)",
					new String[][]{{"#requirement_id#", requirementId}, {"#type#", requirementType}, {"#priority#", requirementPriority}, {"#status#", requirementStatus}, {"#coverage#", requirementCoverage}, {"#risk_usage#", requirementRiskUsage}, {"#risk_complexity#", requirementRiskComplexity}, {"#risk_maturity#", requirementRiskMaturity}, {"#risk_impact#", requirementRiskImpact}, {"#risk#", requirementRisk}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), Connexion.activeTabIndex)}, {"#revision#", requirementRevision}});
			return executeInsertWithClob((short) 1, request, "data_id", CTextUtils.removeInvisibleCharacters(requirementDescription));
		} else {
			return -1;
		}
	}

	public int createSpecification(String folderId, String specificationName) {
		CTraceUtils.trace((short) 3, Connexion.traceLevel, true, "[thread utils  ]  ", "inserting specification " + specificationName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_spec (folder_id, specification_name) VALUES (#folder_id#, #specification_name#)",
				new String[][]{{"#specification_name#", "'" + SqlEscaper.escapeSqlValue(specificationName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "specification_id");
	}

}
