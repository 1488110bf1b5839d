package acme;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;

public class DatabaseInserter implements ImportTask, AttachmentSql {

	/////////////////////////////////////////////////////////////////
	////////////////////////////// INSERTS //////////////////////////
	/////////////////////////////////////////////////////////////////


	// --- SPECIFICATION
	// ------------------------------------------------------------------

	public int insertSpecification(
		String pSpecificationId,
		String pIsFormal,
		String pDescription,
		String pPriorityId,
		String pStatusId,
		String pRevision,
		String pCoverage) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting specification content for specification " + pSpecificationId + "...");

		Calendar _calendar = CCalendarUtils.getTimezonedInstance();
		int _succInsert = -1;
		
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4 ||
			AppSettings.activeTabIndex == 3) {
			_succInsert = executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_spec_data "
								 			+ "(" 
								 			+ "specification_id, "
								 			+ "specification_isFormal, "
								 			+ "specification_description, "
								 			+ "priority, "
								 			+ "status, "
								 			+ "date_submitted, "
								 			+ "revision, "
								 			+ "coverage"
								 			+ ") VALUES ("
								 			+ "#specification_id#," +
								 			" #specification_isFormal#," +
								 			" #specification_description#," +
								 			" #priority#," +
								 			" #status#," +
								 			" #date_submitted#," +
								 			" #revision#," +
								 			" #coverage#)", new String[][] {
											{ "#specification_id#", pSpecificationId },
											{ "#specification_description#", "'" + SqlQueryBuilder.escapeSqlValue(pDescription) + "'" },
											{ "#specification_isFormal#", pIsFormal },
											{ "#priority#", pPriorityId },
											{ "#status#", pStatusId },
											{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
											{"#revision#", pRevision},
											{ "#coverage#", pCoverage } }), "data_id");
		} else if (AppSettings.activeTabIndex == 2) {
			_succInsert = executeInsertWithClob((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_spec_data "
								 			+ "(" 
								 			+ "specification_id, "
								 			+ "specification_isFormal, "
								 			+ "specification_description, "
								 			+ "priority, "
								 			+ "status, "
								 			+ "date_submitted, "
								 			+ "revision, "
								 			+ "coverage"
								 			+ ") VALUES ("
								 			+ "#specification_id#," +
								 			" #specification_isFormal#," +
								 			" ? ," +
								 			" #priority#," +
								 			" #status#," +
								 			" #date_submitted#," +
								 			" #revision#," +
								 			" #coverage#)", new String[][] {
											{ "#specification_id#", pSpecificationId },
											{ "#specification_isFormal#", pIsFormal },
											{ "#priority#", pPriorityId },
											{ "#status#", pStatusId },
											{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
											{"#revision#", pRevision},
											{ "#coverage#", pCoverage } }),
											"data_id",
											CTextUtils.removeInvisibleCharacters(pDescription));
		}
		
		return _succInsert;
	}


	// --- ATTRIBUTE
	// ------------------------------------------------------------------

	public int insertBooleanAttribute(String pObjectName, String pName, String pValue) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting attribute " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "attr_boolean_id";
			_dataFieldName = "attr_boolean_name";
			_sboolFieldsFieldName = "dynamic";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#, #field2_name#) VALUES (#field1_value#, #field2_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field2_value#", pValue } }), _primaryKey);
	}

	public int insertTypedAttribute(
			String pObjectName, String pName, String pValue, String pNormalValues) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting attribute " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameNV = "";
		
		if (pObjectName.contains("integer")) {
			_primaryKey = "attr_integer_id";
			_dataFieldName = "attr_integer_name";
			_sboolFieldsFieldName = "dynamic";
			_sboolFieldsFieldNameNV = "attr_integer_normal_values";
		} else if (pObjectName.contains("string")) {
			_primaryKey = "attr_string_id";
			_dataFieldName = "attr_string_name";
			_sboolFieldsFieldName = "dynamic";
			_sboolFieldsFieldNameNV = "attr_string_normal_values";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#, #field2_name#, #field3_name#) VALUES (#field1_value#, #field2_value#, #field3_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameNV },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field2_value#", pValue },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pNormalValues) + "'" } }), _primaryKey);
	}


	// --- PARAM
	// ------------------------------------------------------------------

	public int insertBooleanParam(String pObjectName, String pName) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting param " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "param_boolean_id";
			_dataFieldName = "param_boolean_name";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#) VALUES (#field1_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" } }), _primaryKey);
	}

	public int insertTypedParam(
			String pObjectName, String pName, String pNormalValues, String pInvalidValues) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting attribute " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameIV = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "param_boolean_id";
			_dataFieldName = "param_boolean_name";
			_sboolFieldsFieldName = "param_boolean_normal_values";
			_sboolFieldsFieldNameIV = "param_boolean_invalid_values";
		} else if (pObjectName.contains("integer")) {
			_primaryKey = "param_integer_id";
			_dataFieldName = "param_integer_name";
			_sboolFieldsFieldName = "param_integer_normal_values";
			_sboolFieldsFieldNameIV = "param_integer_invalid_values";
		} else if (pObjectName.contains("string")) {
			_primaryKey = "param_string_id";
			_dataFieldName = "param_string_name";
			_sboolFieldsFieldName = "param_string_normal_values";
			_sboolFieldsFieldNameIV = "param_string_invalid_values";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#, #field2_name#, #field3_name#) VALUES (#field1_value#, #field2_value#, #field3_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameIV },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pNormalValues) + "'" },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pInvalidValues) + "'" } }), _primaryKey);
	}


	// --- CUSTOM FIELD
	// ------------------------------------------------------------------

	public int insertBooleanCustomField(
			String pObjectName, String pSourceType, String pName, String pDefaultValue, String pPosition) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sDefValuFieldName = "";
		String _position = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "cust_boolean_id";
			_dataFieldName = "cust_boolean_source_type";
			_sboolFieldsFieldName = "cust_boolean_name";
			_sDefValuFieldName = "cust_boolean_default_value";
			_position = "position";
		}

		String _pquery = "INSERT INTO #table_name# ("
			+ "#field1_name#, "
			+ "#field2_name#, "
			+ "#field3_name#, "
			+ "#field4_name#) VALUES (#field1_value#, "
			+ "#field2_value#, "
			+ "#field3_value#, "
			+ "#field4_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sDefValuFieldName },
				{ "#field4_name#", _position },
				{ "#field1_value#", pSourceType },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefaultValue) + "'" },
				{ "#field4_value#", pPosition } }), _primaryKey);
	}

	public int insertTypedCustomField(
			String pObjectName, String pSourceType, String pName, String pIsMandatory, String pDefaultValue, String pPosition) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameM = "";
		String _sDefValuFieldName = "";
		String _position = "";
		
		if (pObjectName.contains("html")) {
			_primaryKey = "cust_html_id";
			_dataFieldName = "cust_html_source_type";
			_sboolFieldsFieldName = "cust_html_name";
			_sboolFieldsFieldNameM = "cust_html_mandatory";
			_sDefValuFieldName = "cust_html_default_value";
			_position = "position";
		} else if (pObjectName.contains("integer")) {
			_primaryKey = "cust_integer_id";
			_dataFieldName = "cust_integer_source_type";
			_sboolFieldsFieldName = "cust_integer_name";
			_sboolFieldsFieldNameM = "cust_integer_mandatory";
			_sDefValuFieldName = "cust_integer_default_value";
			_position = "position";
		} else if (pObjectName.contains("string")) {
			_primaryKey = "cust_string_id";
			_dataFieldName = "cust_string_source_type";
			_sboolFieldsFieldName = "cust_string_name";
			_sboolFieldsFieldNameM = "cust_string_mandatory";
			_sDefValuFieldName = "cust_string_default_value";
			_position = "position";
		}

		String _pquery = "INSERT INTO #table_name# ("
			+ "#field1_name#, "
			+ "#field2_name#, "
			+ "#field3_name#, "
			+ "#field4_name#, "
			+ "#field5_name#) VALUES (#field1_value#, "
			+ "#field2_value#, "
			+ "#field3_value#, "
			+ "#field4_value#, "
			+ "#field5_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameM },
				{ "#field4_name#", _sDefValuFieldName },
				{ "#field5_name#", _position },
				{ "#field1_value#", pSourceType },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field3_value#", pIsMandatory },
				{ "#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefaultValue) + "'" },
				{ "#field5_value#", pPosition } }), _primaryKey);
	}

	public int insertChoiceCustomField(
			String pObjectName, String pSourceType, String pName, String pPossibleValues,
			String pDefaultValue, String pMultChoices, String pPosition) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameM = "";
		String _sDefValuFieldName = "";
		String _sboolFieldsFieldNameC = "";
		String _position = "";
		
		if (pObjectName.contains("choice")) {
			_primaryKey = "cust_choice_id";
			_dataFieldName = "cust_choice_source_type";
			_sboolFieldsFieldName = "cust_choice_name";
			_sboolFieldsFieldNameM = "cust_choice_possible_values";
			_sDefValuFieldName = "cust_choice_default_value";
			_sboolFieldsFieldNameC = "cust_choice_multiple_choices";
			_position = "position";
		}

		String _pquery = "INSERT INTO #table_name# ("
			+ "#field1_name#, "
			+ "#field2_name#, "
			+ "#field3_name#, "
			+ "#field4_name#, "
			+ "#field5_name#, "
			+ "#field6_name#) VALUES (#field1_value#, "
			+ "#field2_value#, "
			+ "#field3_value#, "
			+ "#field4_value#, "
			+ "#field5_value#, "
			+ "#field6_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameM },
				{ "#field4_name#", _sDefValuFieldName },
				{ "#field5_name#", _sboolFieldsFieldNameC },
				{ "#field6_name#", _position },
				{ "#field1_value#", pSourceType },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pPossibleValues) + "'" }, 
				{ "#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefaultValue) + "'" },
				{ "#field5_value#", pMultChoices },
				{ "#field6_value#", pPosition } }), _primaryKey);
	}


	public int insertCustomFieldDefaultValues(String pObjectName, String pTableName, String pCustId, String pDefValue, boolean pIsReusable) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pCustId + " default value to all objects with value " + pDefValue + "...");

		String _pquery = "INSERT INTO table_cust_#type#_value (cust_#type#_id, source_id, value, reusable) "+
			"   ( " +
			"    SELECT #cust_id#, data_id, #cust_default_value#, #reusable# "+
			"    FROM table_#table#_data " +
			"   )";
		_pquery = _pquery.replaceAll("#type#", pObjectName).replaceFirst("#cust_id#", pCustId).
				replaceFirst("#cust_default_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefValue) + "'").
				replaceFirst("#table#", pTableName).replaceFirst("#reusable#", pIsReusable?"1":"0");
		
		System.out.println("- - - - - QUERY = "+_pquery);

		return executeInsert(
				(short) 1,
				_pquery, null);
	}


	public int upsertCustomFieldValue(
			String pTypeCode, int pFieldId, String pDataId, String pValue, boolean pIsReusable) {
		CTraceUtils.trace((short)3,
						  AppSettings.traceLevel,
						  true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pFieldId + " of type " + pTypeCode +
							" to source " + pDataId + " with value " + pValue +
							" (resusable=" + pIsReusable + ")...");

		String _pquery = "";
		// CUSTOM FIELDS DATA
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4) {
			_pquery = "INSERT INTO table_cust_#type#_value "
				+ "VALUES (#cust_id#, #source_id#, #value#, #reusable#) "
				+ "ON DUPLICATE KEY UPDATE value=VALUES(value)";
			_pquery = _pquery.replaceFirst("#reusable#", pIsReusable
				? "1"
				: "0"); 
		} else if (AppSettings.activeTabIndex == 2) {
			_pquery = "MERGE INTO table_cust_#type#_value ttarget "
				+ "USING ( "
				+ "\t     SELECT #cust_id# AS custid, #source_id# AS sourceid, #value# AS val, #reusable# AS rusable "
				+ "       FROM dual " 
				+ "      ) tsource "
				+ "ON (tsource.custid = ttarget.cust_#type#_id AND tsource.sourceid = ttarget.source_id AND tsource.rusable = ttarget.reusable) WHEN MATCHED THEN "
				+ "  UPDATE SET value = #value# WHEN NOT MATCHED THEN "
				+ "  INSERT (cust_#type#_id, source_id, value, reusable) VALUES (tsource.custid, tsource.sourceid, tsource.val, tsource.rusable)";
			_pquery = _pquery.replaceFirst("#reusable#", pIsReusable
				? "1"
				: "0");
		} else if (AppSettings.activeTabIndex == 3) {
			CacheService.getInstance().cacheCustomFieldValue(pTypeCode, "" + pFieldId, pDataId, pIsReusable);
			_pquery = "INSERT INTO table_cust_#type#_value "
				+ "VALUES (#cust_id#, #source_id#, #value#, #reusable#)";
			_pquery = _pquery.replaceFirst("#reusable#", pIsReusable
				? "1"
				: "0");
		}

		return executeInsert(
			(short) 1,
			CSqlUtils.computeStatement(
				_pquery.replaceAll("#type#", pTypeCode), new String[][] {
					{ "#cust_id#", "" + pFieldId },
					{ "#source_id#", pDataId },
					{ "#value#", "'" + SqlQueryBuilder.escapeSqlValue(pValue) + "'" }
				}), null);
	}


	public int copyCustomFieldValues(String pSourceTypeCode, String pTypeCode, String pDataId, String pCopyDataId) {
		CTraceUtils.trace((short)3,
						  AppSettings.traceLevel,
						  true,
						  "[thread utils  ]  ",
						  "copying custom field values of type " + pTypeCode +
							" from data " + pDataId + " to " + pCopyDataId + "...");

		String _pquery = "";
		// CUSTOM FIELDS DATA
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4) {
			_pquery = "INSERT INTO table_cust_#type#_value (cust_#type#_id, source_id, value) "
				+ "   ( "
				+ "    SELECT table_cust_#type#_value.cust_#type#_id, #copy_data_id#, value "
				+ "    FROM table_cust_#type#, table_cust_#type#_value "
				+ "    WHERE table_cust_#type#.cust_#type#_id = table_cust_#type#_value.cust_#type#_id "
				+ "    AND table_cust_#type#.cust_#type#_source_type = #source_type# "
				+ "    AND source_id = #source_data_id# "
				+ "   ) ON DUPLICATE KEY UPDATE value=VALUES(value)";
		} else if (AppSettings.activeTabIndex == 3) {
			_pquery = "INSERT INTO table_cust_#type#_value (cust_#type#_id, source_id, value) "
				+ "    SELECT table_cust_#type#_value.cust_#type#_id, #copy_data_id#, value "
				+ "    FROM table_cust_#type#, table_cust_#type#_value "
				+ "    WHERE table_cust_#type#.cust_#type#_id = table_cust_#type#_value.cust_#type#_id "
				+ "    AND table_cust_#type#.cust_#type#_source_type = #source_type# "
				+ "    AND source_id = #source_data_id# ";
		} else if (AppSettings.activeTabIndex == 2) {
			_pquery = "MERGE INTO table_cust_#type#_value ttarget "
				+ "USING ( "
				+ "    SELECT table_cust_#type#_value.cust_#type#_id AS custid, #copy_data_id# AS sourceid, value AS val "
				+ "    FROM table_cust_#type#, table_cust_#type#_value "
				+ "    WHERE table_cust_#type#.cust_#type#_id = table_cust_#type#_value.cust_#type#_id "
				+ "    AND table_cust_#type#.cust_#type#_source_type = #source_type# "
				+ "    AND source_id = #source_data_id# "
				+ "   ) tsource "
				+ "ON (tsource.custid = ttarget.cust_#type#_id AND tsource.sourceid = ttarget.source_id) WHEN MATCHED THEN "
				+ "  UPDATE SET value = tsource.val WHEN NOT MATCHED THEN "
				+ "  INSERT (cust_#type#_id, source_id, value) VALUES (tsource.custid, tsource.sourceid, tsource.val)";
		}

		return executeInsert(
			(short) 1,
			_pquery.replaceAll("#type#", pTypeCode)
				.replaceAll("#source_type#", pSourceTypeCode)
				.replaceAll("#copy_data_id#", pCopyDataId)
				.replaceAll(
					"#source_data_id#", pDataId), null);
	}


	// --- TEST
	// ------------------------------------------------------------------

	public int insertTest(String pTestName, String pEstimatedTime, String pAuthId, String pDevId, String pFolderId) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting test " + pTestName + " in folder " + pFolderId + "...");

		return executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_test "
								 			+ "(" 
								 			+ "author_id, "
								 			+ "folder_id, "
								 			+ "test_name, "
								 			+ "test_estimatedTime, "
								 			+ "developer_id"
								 			+ ") VALUES ("
								 			+ "#author_id#," +
								 			" #folder_id#," +
								 			" #test_name#," +
								 			" #test_estimatedTime#," +
								 			" #developer_id#)", new String[][] {
											{ "#test_name#", "'" + SqlQueryBuilder.escapeSqlValue(pTestName) + "'" },
											{ "#test_estimatedTime#", "'" + SqlQueryBuilder.escapeSqlValue(pEstimatedTime) + "'"},
											{ "#author_id#", pAuthId },
											{ "#developer_id#", pDevId },
											{ "#folder_id#", pFolderId } }), "test_id");

	}


	// --- TEST CONTENT
	// ------------------------------------------------------------------

	public int insertTestContent(
											String pTestId,
											String pStatusId,
											String pExecutabilityId,
											String pTypeId,
											String pPriorityId,
											String pPath,
											String pDescription,
											String pPrereqs,
											String pAddInfo,
											String pAssetRuleId,
											String pGherkinEnabled,
											String pGherkinTemplate,
											String pRevision) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting test content for test " + pTestId + "...");

		Calendar _calendar = CCalendarUtils.getTimezonedInstance();
		int _succInsert = -1;
		
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4||
			AppSettings.activeTabIndex == 3) {
			_succInsert = executeInsert((short) 1,
										 		CSqlUtils.computeStatement(
										 		"INSERT INTO " + "table_test_data "
										 			+ "(" 
										 			+ "test_id, "
										 			+ "test_description, "
										 			+ "test_priority, "
										 			+ "test_canonicalPath, "
										 			+ "test_prerequisites, "
										 			+ "additional_info, "
										 			+ "date_submitted, "
										 			+ "revision, "
										 			+ "asset_rule, "
										 			+ "status, "
										 			+ "executability, "
										 			+ "test_type_id, "
										 			+ "gherkin_enabled, "
										 			+ "gherkin_template"
							 			+ ") VALUES ("
										 			+ "#test_id#," +
										 			" #test_description#," +
										 			" #test_priority#," +
										 			" #test_canonicalPath#," +
										 			" #test_prerequisites#," +
										 			" #additional_info#," +
										 			" #date_submitted#," +
										 			" #revision#," +
										 			" #asset_rule#," +
										 			" #status#," +
										 			" #executability#," +
										 			" #test_type_id#," +
										 			" #gherkin_enabled#," +
										 			" #gherkin_template#)", new String[][] {
													{ "#test_id#", pTestId },
													{ "#test_priority#", pPriorityId },
													{ "#test_canonicalPath#", "'" + SqlQueryBuilder.escapeSqlValue(pPath) + "'" },
													{ "#test_description#", "'" + SqlQueryBuilder.escapeSqlValue(pDescription) + "'" },
													{ "#test_prerequisites#", "'" + SqlQueryBuilder.escapeSqlValue(pPrereqs) + "'" },
													{ "#additional_info#", "'" + SqlQueryBuilder.escapeSqlValue(pAddInfo) + "'" },
													{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
													{ "#asset_rule#", pAssetRuleId },
													{ "#status#", pStatusId },
													{ "#executability#", pExecutabilityId },
													{ "#test_type_id#", pTypeId },
													{ "#gherkin_enabled#", pGherkinEnabled },
													{ "#gherkin_template#", "'" + SqlQueryBuilder.escapeSqlValue(pGherkinTemplate) + "'" },
													{"#revision#", pRevision} }), "data_id");
		} else if (AppSettings.activeTabIndex == 2) {
			_succInsert = executeFunctionInsert((short) 1,
										CSqlUtils.computeStatement(
										 		"INSERT INTO " + "table_test_data "
										 			+ "(" 
										 			+ "test_id, "
										 			+ "test_description, "
										 			+ "test_priority, "
										 			+ "test_canonicalPath, "
										 			+ "test_prerequisites, "
										 			+ "additional_info, "
										 			+ "date_submitted, "
										 			+ "revision, "
										 			+ "asset_rule, "
										 			+ "status, "
										 			+ "executability, "
										 			+ "test_type_id, "
										 			+ "gherkin_enabled, "
										 			+ "gherkin_template"
							 			+ ") VALUES ("
										 			+ "#test_id#," +
										 			" ? ," +
										 			" #test_priority#," +
										 			" #test_canonicalPath#," +
										 			" ? ," +
										 			" ? ," +
										 			" #date_submitted#," +
										 			" #revision#," +
										 			" #asset_rule#," +
										 			" #status#," +
										 			" #executability#," +
										 			" #test_type_id#," +
										 			" #gherkin_enabled#," +
										 			" ?)", new String[][] {
													{ "#test_id#", pTestId },
													{ "#test_priority#", pPriorityId },
													{ "#test_canonicalPath#", "'" + SqlQueryBuilder.escapeSqlValue(pPath) + "'" },
													{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
													{ "#asset_rule#", pAssetRuleId },
													{ "#status#", pStatusId },
													{ "#executability#", pExecutabilityId },
													{ "#test_type_id#", pTypeId },
													{ "#gherkin_enabled#", pGherkinEnabled },
													{"#revision#", pRevision} }), "data_id",
													CTextUtils.removeInvisibleCharacters(pDescription),
													CTextUtils.removeInvisibleCharacters(pPrereqs),
													CTextUtils.removeInvisibleCharacters(pAddInfo),
													CTextUtils.removeInvisibleCharacters(pGherkinTemplate));
		}
		
		return _succInsert;
	}

	public int insertTestUrl(String pDataId, String pUrl) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting test related url for test content " + pDataId + "...");

		return executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_test_url "
								 			+ "(" 
								 			+ "test_data_id, "
								 			+ "url"
								 			+ ") VALUES ("
								 			+ "#test_data_id#," +
								 			" #url#)", new String[][] {
											{ "#test_data_id#", pDataId },
											{ "#url#", "'" + SqlQueryBuilder.escapeSqlValue(pUrl) + "'"}}), "url_id");

	}


	// --- TEST CASE
	// ------------------------------------------------------------------

	public int insertTestCase(
			String pTestCaseIndex,
			String pTestCaseName,
			String pTestCaseDevelCompl,
			String pTestCaseAuthCompl,
			String pTestId) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting testcase " + pTestCaseName + " in test " + pTestId + "...");

		return executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_case "
								 			+ "(" 
								 			+ "test_id, "
								 			+ "testcase_index, "
								 			+ "testcase_name, "
								 			+ "testcase_dev_completed, "
								 			+ "testcase_auth_completed, "
								 			+ "reusable, "
								 			+ "rcase_id"
							 			+ ") VALUES ("
										 			+ "#test_id#," +
										 			" #testcase_index#," +
										 			" #testcase_name#," +
										 			" #testcase_dev_completed#," +
										 			" #testcase_auth_completed#," +
										 			" 0," +
										 			" 0)", new String[][] {
													{ "#testcase_index#", pTestCaseIndex },
													{ "#testcase_name#", "'" + SqlQueryBuilder.escapeSqlValue(pTestCaseName) + "'" },
													{ "#testcase_dev_completed#", pTestCaseDevelCompl},
													{ "#testcase_auth_completed#", pTestCaseAuthCompl},
													{ "#test_id#", pTestId } }), "case_id");
	}

}
