/*
 * Upgrades the database schema from version 23 to 24 by running a fixed sequence of SQL statements
 * held in string constants. apply creates table_instance and adds timestamp and instance_id
 * columns to the two execution tables. It then creates one instance row per existing campaign
 * session, points that session's execution rows at it, and removes agent_id from
 * table_campaign_session. Next it replaces the execution tables' unique keys with keys that
 * include instance_id, adds their foreign keys to table_instance, and copies each schedule's agent
 * into a new table_schedule_agent before dropping agent_id from table_schedule. Finally it creates
 * table_sync; every statement goes through the query engine from ServiceLocator, and most steps
 * end the patch at the first negative result.
 */
package com.zenrano.xstudio.patch;
import acme.ServiceLocator;

import acme.AppSettings;
import acme.ImportTask;
import acme.SqlQueryEngine;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

/**
 * Holds no instance state: all SQL sits in public constants, and the ones with #name# placeholders
 * are filled in by text substitution inside apply.
 */
public class CPatch_23_24 implements ImportTask, DbPatch {

//-----------------------------------------------------------------------
// TABLE INSTANCE
//-----------------------------------------------------------------------
	public static final String _23_24_CREATE_INSTANCE = 
		"CREATE TABLE table_instance ("+
		"   instance_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT,"+
		"   campaign_session_id INTEGER UNSIGNED NOT NULL,"+
		"   agent_id INTEGER UNSIGNED NOT NULL,"+
		"   instance_index INTEGER UNSIGNED NOT NULL DEFAULT 0,"+
		"   sync_type TINYINT UNSIGNED NOT NULL DEFAULT 0,"+
		"   PRIMARY KEY(instance_id),"+
		"   UNIQUE KEY(campaign_session_id, agent_id, instance_index),"+
		"   INDEX instance_FKIndex1(campaign_session_id),"+
		"   INDEX instance_FKIndex2(agent_id),"+
		"   INDEX instance_FKIndex3(instance_index),"+
		"   INDEX instance_FKIndex4(sync_type),"+
		"   FOREIGN KEY(campaign_session_id)"+
		"     REFERENCES table_campaign_session(campaign_session_id)"+
		"       ON DELETE CASCADE"+
		"       ON UPDATE NO ACTION,"+
		"   FOREIGN KEY(agent_id)"+
		"     REFERENCES table_agent(agent_id)"+
		"       ON DELETE CASCADE"+
		"       ON UPDATE NO ACTION"+
		" ) ENGINE=InnoDB;";

//-----------------------------------------------------------------------
// UPDATE TABLE TESTCASE EXECUTION
//-----------------------------------------------------------------------
	public static final String _23_24_ADD_TESTCASE_EXECUTION_FIELD_TIMESTAMP =
		"ALTER TABLE table_testcase_execution ADD timestamp BIGINT UNSIGNED NOT NULL DEFAULT 0;";

	/**
	 * Declared NOT NULL with no default, so rows already in the table get the column's implicit
	 * zero. The loop in apply later writes the real instance id, and the foreign key to
	 * table_instance is added only after that loop has run.
	 */
	public static final String _23_24_ADD_TESTCASE_EXECUTION_FIELD_INSTANCE =
		"ALTER TABLE table_testcase_execution ADD instance_id INTEGER UNSIGNED NOT NULL;";

	/**
	 * Gives instance_id its own index before the foreign key on that column is added further down
	 * in apply.
	 */
	public static final String _23_24_ADD_TESTCASE_EXECUTION_FIELD_INSTANCE_INDEX =
		"ALTER TABLE table_testcase_execution ADD INDEX testcase_execution_FKIndex3(instance_id);";

//-----------------------------------------------------------------------
// UPDATE TABLE TEST EXECUTION
//-----------------------------------------------------------------------
	public static final String _23_24_ADD_TEST_EXECUTION_FIELD_TIMESTAMP =
		"ALTER TABLE table_test_execution ADD timestamp BIGINT UNSIGNED NOT NULL DEFAULT 0;";

	/**
	 * Same NOT NULL column as on table_testcase_execution; existing rows hold the implicit zero
	 * until the session loop in apply updates them.
	 */
	public static final String _23_24_ADD_TEST_EXECUTION_FIELD_INSTANCE =
		"ALTER TABLE table_test_execution ADD instance_id INTEGER UNSIGNED NOT NULL;";

	/**
	 * Index on instance_id for the foreign key added later in apply, mirroring the testcase
	 * execution table.
	 */
	public static final String _23_24_ADD_TEST_EXECUTION_FIELD_INSTANCE_INDEX =
		"ALTER TABLE table_test_execution ADD INDEX test_execution_FKIndex3(instance_id);";

//-----------------------------------------------------------------------
// UPDATE EXISTING INSTANCES
//-----------------------------------------------------------------------
//----- INSERT INSTANCE FOR EACH SESSION ----
	public static final String _23_24_GET_ALL_SESSIONS =
		"SELECT campaign_session_id, agent_id FROM table_campaign_session;";

	/**
	 * Positional insert where DEFAULT lets AUTO_INCREMENT choose instance_id and instance_index
	 * and sync_type are both 0, so each session gets one instance at index 0. Placeholders are
	 * replaced with raw text without quotes, matching the integer columns.
	 */
	public static final String _23_24_INSERT_INSTANCE =
		"INSERT INTO table_instance VALUES (DEFAULT, #campaign_session_id#, #agent_id#, 0, 0);";

//----- UPDATE INSTANCE_ID IN TABLE_TESTCASE_EXECUTION ----
	public static final String _23_24_UPDATE_TESTCASE_EXECUTION_INSTANCE =
		"UPDATE table_testcase_execution SET instance_id = #instance_id# WHERE campaign_session_id = #campaign_session_id#;";

//----- UPDATE INSTANCE_ID IN TABLE_TEST_EXECUTION ----
	public static final String _23_24_UPDATE_TEST_EXECUTION_INSTANCE =
		"UPDATE table_test_execution SET instance_id = #instance_id# WHERE campaign_session_id = #campaign_session_id#;";

//-----------------------------------------------------------------------
// TABLE SESSION
//-----------------------------------------------------------------------
	public static final String _23_24_DROP_SESSION_AGENT_FOREIGN_KEY =
		"ALTER TABLE table_campaign_session DROP FOREIGN KEY table_campaign_session_ibfk_5;";

	/**
	 * apply runs this only after dropping the foreign key above, because agent_id is the column
	 * that key is built on.
	 */
	public static final String _23_24_DROP_SESSION_AGENT =
		"ALTER TABLE table_campaign_session DROP agent_id;";

//-----------------------------------------------------------------------
// UPDATE TABLE TESTCASE_EXECUTION
//-----------------------------------------------------------------------
	public static final String _23_24_DROP_TESTCASE_EXECUTION_UNIQUE_KEY2 =
		"ALTER TABLE table_testcase_execution DROP KEY campaign_session_id_2;";

	/**
	 * Unlike the KEY2 drop, a failure of this statement ends the patch with its negative status.
	 */
	public static final String _23_24_DROP_TESTCASE_EXECUTION_UNIQUE_KEY1 =
		"ALTER TABLE table_testcase_execution DROP KEY campaign_session_id;";

	/**
	 * With instance_id in the key, the same campaign_session_id and testcase_id pair may appear
	 * once for each instance of a session.
	 */
	public static final String _23_24_ADD_TESTCASE_EXECUTION_UNIQUE_KEY =
		"ALTER TABLE table_testcase_execution ADD UNIQUE KEY (campaign_session_id, testcase_id, instance_id);";

	/**
	 * With ON DELETE CASCADE, deleting an instance deletes its testcase execution rows. apply adds
	 * this only after the session loop, so existing rows no longer hold the implicit zero when the
	 * constraint is created.
	 */
	public static final String _23_24_ADD_TESTCASE_EXECUTION_FOREIGNKEY_INSTANCE =
		"ALTER TABLE table_testcase_execution ADD FOREIGN KEY(instance_id)"+
		"   REFERENCES table_instance(instance_id)"+
		"     ON DELETE CASCADE"+
		"     ON UPDATE NO ACTION;";

//-----------------------------------------------------------------------
// UPDATE TABLE TEST_EXECUTION
//-----------------------------------------------------------------------
	public static final String _23_24_DROP_TEST_EXECUTION_UNIQUE_KEY2 =
		"ALTER TABLE table_test_execution DROP KEY campaign_session_id_2;";

	/**
	 * Counterpart of the testcase execution drop; its failure ends the patch.
	 */
	public static final String _23_24_DROP_TEST_EXECUTION_UNIQUE_KEY1 =
		"ALTER TABLE table_test_execution DROP KEY campaign_session_id;";

	/**
	 * Same widening as on table_testcase_execution, keyed by test_id instead of testcase_id.
	 */
	public static final String _23_24_ADD_TEST_EXECUTION_UNIQUE_KEY =
		"ALTER TABLE table_test_execution ADD UNIQUE KEY (campaign_session_id, test_id, instance_id);";

	/**
	 * Added after the session loop has filled instance_id; deleting an instance cascades to its
	 * test execution rows.
	 */
	public static final String _23_24_ADD_TEST_EXECUTION_FOREIGNKEY_INSTANCE =
		"ALTER TABLE table_test_execution ADD FOREIGN KEY(instance_id)"+
		"   REFERENCES table_instance(instance_id)"+
		"     ON DELETE CASCADE"+
		"     ON UPDATE NO ACTION;";

//-----------------------------------------------------------------------
// TABLE SCHEDULE_AGENT
//-----------------------------------------------------------------------
	public static final String _23_24_CREATE_SCHEDULE_AGENT = 
		"CREATE TABLE table_schedule_agent ("+
		"   schedule_id INTEGER UNSIGNED NOT NULL,"+
		"   agent_id INTEGER UNSIGNED NOT NULL,"+
		"   nb_instance INTEGER UNSIGNED NOT NULL DEFAULT 1,"+
		"   sync_type TINYINT UNSIGNED NOT NULL DEFAULT 0,"+
		"   UNIQUE KEY(schedule_id, agent_id),"+
		"   INDEX schedule_agent_FKIndex1(schedule_id),"+
		"   INDEX schedule_agent_FKIndex2(agent_id),"+
		"   FOREIGN KEY(schedule_id)"+
		"     REFERENCES table_schedule(schedule_id)"+
		"       ON DELETE CASCADE"+
		"       ON UPDATE NO ACTION,"+
		"   FOREIGN KEY(agent_id)"+
		"     REFERENCES table_agent(agent_id)"+
		"       ON DELETE CASCADE"+
		"       ON UPDATE NO ACTION"+
		" ) ENGINE=InnoDB;";

//-----------------------------------------------------------------------
// UPDATE EXISTING SCHEDULE AGENT
//-----------------------------------------------------------------------
	public static final String _23_24_GET_ALL_SCHEDULES =
		"SELECT schedule_id, agent_id FROM table_schedule;";

	/**
	 * Every copied schedule row gets nb_instance 1 and sync_type 0, the same values as the column
	 * defaults in the CREATE TABLE above.
	 */
	public static final String _23_24_INSERT_SCHEDULE_AGENT =
		"INSERT INTO table_schedule_agent VALUES (#schedule_id#, #agent_id#, 1, 0);";

//-----------------------------------------------------------------------
// TABLE SCHEDULE
//-----------------------------------------------------------------------
	public static final String _23_24_DROP_SCHEDULE_AGENT_FOREIGN_KEY =
		"ALTER TABLE table_schedule DROP FOREIGN KEY table_schedule_ibfk_3;";

	/**
	 * Runs after the copy loop, because that loop reads the agent_id this statement removes.
	 */
	public static final String _23_24_DROP_SCHEDULE_AGENT =
		"ALTER TABLE table_schedule DROP agent_id;";

//-----------------------------------------------------------------------
// TABLE SYNC
//-----------------------------------------------------------------------
	public static final String _23_24_CREATE_SYNC = 
		"CREATE TABLE table_sync ("+
		"   instance_id INTEGER UNSIGNED NOT NULL,"+
		"   category_id INTEGER UNSIGNED NOT NULL,"+
		"   sync_id INTEGER UNSIGNED NOT NULL DEFAULT 0,"+
		"   INDEX sync_FKIndex1(instance_id),"+
		"   INDEX sync_FKIndex2(category_id),"+
		"   INDEX sync_FKIndex3(sync_id),"+
		"   FOREIGN KEY(instance_id)"+
		"     REFERENCES table_instance(instance_id)"+
		"       ON DELETE CASCADE"+
		"       ON UPDATE NO ACTION,"+
		"   FOREIGN KEY(category_id)"+
		"     REFERENCES table_category(category_id)"+
		"       ON DELETE CASCADE"+
		"       ON UPDATE NO ACTION"+
		" ) ENGINE=InnoDB;";

    /**
     * ImportTask requires this method, but the thread is ignored and nothing is stored.
     */
    @Override
    public void setThread(CThread thread) {
    }

//-----------------------------------------------------------------------
// DB PATCH
//-----------------------------------------------------------------------
    @Override
    public int apply() {
		// The trace calls only report progress; none of them changes what apply returns.
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"applying DB patch 23-24...");
		
//-----TABLE INSTANCE-----
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- creating table_instance..."
			);
		// Only the sign of this status is used: a negative value is passed back at once as apply's
		// result.
		int id = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_CREATE_INSTANCE,
				null
			);
		if (id < 0)
			return id;

//-----TABLE TESTCASE EXECUTION-----
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding timestamp field to table_testcase_execution..."
			);
		int ret_timestamp = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TESTCASE_EXECUTION_FIELD_TIMESTAMP,
				null
			);
		// Each step from here on follows the same pattern: run one statement and return its
		// negative status immediately, so later steps that depend on it are never attempted.
		if (ret_timestamp < 0)
			return ret_timestamp;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding instance field to table_testcase_execution..."
			);
		int ret_instance_field = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TESTCASE_EXECUTION_FIELD_INSTANCE,
				null
			);
		if (ret_instance_field < 0)
			return ret_instance_field;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding instance index to table_testcase_execution..."
			);
		int ret_instance_index = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TESTCASE_EXECUTION_FIELD_INSTANCE_INDEX,
				null
			);
		if (ret_instance_index < 0)
			return ret_instance_index;
		
//-----TABLE TEST EXECUTION-----
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding timestamp field to table_test_execution..."
			);
		int ret_timestamp_t = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TEST_EXECUTION_FIELD_TIMESTAMP,
				null
			);
		if (ret_timestamp_t < 0)
			return ret_timestamp_t;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding instance field to table_test_execution..."
			);
		int ret_instance_field_t = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TEST_EXECUTION_FIELD_INSTANCE,
				null
			);
		if (ret_instance_field_t < 0)
			return ret_instance_field_t;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding instance index to table_test_execution..."
			);
		int ret_instance_index_t = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TEST_EXECUTION_FIELD_INSTANCE_INDEX,
				null
			);
		if (ret_instance_index_t < 0)
			return ret_instance_index_t;
		
//-----UPDATE TABLE INSTANCE-----
		String sql_get_all_sessions = _23_24_GET_ALL_SESSIONS;
		// The sessions must be read here, before agent_id is dropped from table_campaign_session
		// further down. The casts show queryRows returning one Vector per row, with each cell read
		// as a String in SELECT column order.
		Vector query_result = ServiceLocator
			.getQueryEngine()
			.queryRows((short) 11, sql_get_all_sessions);

		// If no sessions exist, the loop does not run, table_instance stays empty and the
		// execution tables keep their implicit zero.
		for (int i=0; i<query_result.size(); i++)
		{
			String session_id = (String)(((Vector)query_result.get(i)).get(0));
			String agent_id = (String)(((Vector)query_result.get(i)).get(1));

			CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"- inserting instance for session "+session_id+" and agent "+agent_id+"..."
				);
			// For example, session "7" with agent "3" gives INSERT INTO table_instance VALUES
			// (DEFAULT, 7, 3, 0, 0);. replaceAll takes its first argument as a regular expression,
			// and each placeholder here matches as literal text.
			String sql_insert_instance = _23_24_INSERT_INSTANCE
											.replaceAll("#campaign_session_id#", session_id)
											.replaceAll("#agent_id#", agent_id);
			// apply relies on this return value being the generated key of the insert, because it
			// is written as instance_id into both execution tables below.
			int instance_id = ServiceLocator
				.getQueryEngine()
				.executeUpdate(
					(short) 2,
					sql_insert_instance,
					null
				);
			if (instance_id < 0)
				return instance_id;
			CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"- inserted instance id "+instance_id
				);
			
			// Every testcase execution row of this session is pointed at the new instance; for
			// instance 12 and session 7 this gives UPDATE table_testcase_execution SET instance_id
			// = 12 WHERE campaign_session_id = 7;.
			String sql_update_testcase_execution = _23_24_UPDATE_TESTCASE_EXECUTION_INSTANCE
											.replaceAll("#campaign_session_id#", session_id)
											.replaceAll("#instance_id#", ""+instance_id);
			ServiceLocator
				.getQueryEngine()
				.executeUpdate(
					(short) 3,
					sql_update_testcase_execution,
					null
				);

			// Applies the same reassignment to test execution rows, so both tables reference one
			// instance per session.
			String sql_update_test_execution = _23_24_UPDATE_TEST_EXECUTION_INSTANCE
											.replaceAll("#campaign_session_id#", session_id)
											.replaceAll("#instance_id#", ""+instance_id);
			ServiceLocator
				.getQueryEngine()
				.executeUpdate(
					(short) 3,
					sql_update_test_execution,
					null
				);
		}

//-----TABLE SESSION-----
//----- SESSION -----
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- droping the agent_id foreign key in table_campaign_session..."
			);
		// The foreign key on agent_id is removed before the column itself; by this point each
		// session's agent has been copied into table_instance.
		int ret_foreign_key_session = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_SESSION_AGENT_FOREIGN_KEY,
				null
			);
		if (ret_foreign_key_session < 0)
			return ret_foreign_key_session;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- droping the agent_id field in table_campaign_session..."
			);
		int ret_agent_id_session = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_SESSION_AGENT,
				null
			);
		if (ret_agent_id_session < 0)
			return ret_agent_id_session;
		
//-----TABLE TESTCASE EXECUTION-----
		// the second unique key may not exist, so its result is ignored
		ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_TESTCASE_EXECUTION_UNIQUE_KEY2,
				null
			);
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- droping former unique key(1) on testcase_execution..."
			);
		int ret_drop_testcase_execution_uk1 = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_TESTCASE_EXECUTION_UNIQUE_KEY1,
				null
			);
		if (ret_drop_testcase_execution_uk1 < 0)
			return ret_drop_testcase_execution_uk1;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- inserting new unique key on testcase_execution..."
			);
		// Runs after both old keys are gone and after the loop has given each session's rows its
		// instance id, so existing rows are checked against the new three-column key.
		int ret_testcase_execution_unique_key = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TESTCASE_EXECUTION_UNIQUE_KEY,
				null
			);
		if (ret_testcase_execution_unique_key < 0)
			return ret_testcase_execution_unique_key;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding table_testcase_execution foreign key on instance_id..."
			);
		// Each row whose session was read by the loop now carries an instance id created there,
		// which lets the reference to table_instance be added.
		int ret_testcase_execution_instance_fk = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_ADD_TESTCASE_EXECUTION_FOREIGNKEY_INSTANCE,
				null
			);
		if (ret_testcase_execution_instance_fk < 0)
			return ret_testcase_execution_instance_fk;
		
//-----TABLE TEST EXECUTION-----
		// the second unique key may not exist, so its result is ignored
		ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_TEST_EXECUTION_UNIQUE_KEY2,
				null
			);
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- droping former unique key(1) on test_execution..."
			);
		int ret_drop_test_execution_uk1 = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_TEST_EXECUTION_UNIQUE_KEY1,
				null
			);
		if (ret_drop_test_execution_uk1 < 0)
			return ret_drop_test_execution_uk1;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- inserting new unique key on test_execution..."
			);
		// Mirrors the testcase execution step: the new key is added only once the old keys are
		// dropped.
		int ret_test_execution_unique_key = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_ADD_TEST_EXECUTION_UNIQUE_KEY,
				null
			);
		if (ret_test_execution_unique_key < 0)
			return ret_test_execution_unique_key;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- adding table_test_execution foreign key on instance_id..."
			);
		int ret_test_execution_instance_fk = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_ADD_TEST_EXECUTION_FOREIGNKEY_INSTANCE,
				null
			);
		if (ret_test_execution_instance_fk < 0)
			return ret_test_execution_instance_fk;
		
//-----TABLE SCHEDULE AGENT-----
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- creating table_schedule_agent..."
			);
		// Created before the schedule copy loop that fills it and before table_schedule loses
		// agent_id.
		int ret_schedule_agent = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_CREATE_SCHEDULE_AGENT,
				null
			);
		if (ret_schedule_agent < 0)
			return ret_schedule_agent;

//-----UPDATE TABLE SCHEDULE AGENT-----
		String sql_get_all_schedules = _23_24_GET_ALL_SCHEDULES;
		// Read while table_schedule still has agent_id; each row yields schedule_id followed by
		// agent_id as Strings.
		Vector query_schedules_result = ServiceLocator
			.getQueryEngine()
			.queryRows((short) 11, sql_get_all_schedules);

		// If no schedules exist, the loop does not run and table_schedule_agent stays empty before
		// agent_id is dropped.
		for (int i=0; i<query_schedules_result.size(); i++)
		{
			String schedule_id = (String)(((Vector)query_schedules_result.get(i)).get(0));
			String agent_id = (String)(((Vector)query_schedules_result.get(i)).get(1));
			CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"- inserting schedule "+schedule_id+" and agent "+agent_id+"..."
				);
			// For example, schedule "4" with agent "3" gives INSERT INTO table_schedule_agent
			// VALUES (4, 3, 1, 0);.
			String sql_insert_schedule_agent = _23_24_INSERT_SCHEDULE_AGENT
											.replaceAll("#schedule_id#", schedule_id)
											.replaceAll("#agent_id#", agent_id);
			ServiceLocator
				.getQueryEngine()
				.executeUpdate(
					(short) 2,
					sql_insert_schedule_agent,
					null
				);
		}

//----- SCHEDULE -----
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- droping the agent_id foreign key in table_schedule..."
			);
		// As with sessions, the foreign key goes first, because the agent_id column it covers is
		// dropped next.
		int ret_foreign_key_schedule = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_SCHEDULE_AGENT_FOREIGN_KEY,
				null
			);
		if (ret_foreign_key_schedule < 0)
			return ret_foreign_key_schedule;
		
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- droping the agent_id field in table_schedule..."
			);
		int ret_agent_id_schedule = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 3,
				_23_24_DROP_SCHEDULE_AGENT,
				null
			);
		if (ret_agent_id_schedule < 0)
			return ret_agent_id_schedule;
		
//-----TABLE SYNC-----
		CTraceUtils.trace(
			(short) 3,
			AppSettings.traceLevel,
			true,
			"[sql query eng ]  ",
			"- creating table_sync..."
			);
		// Created last because its foreign key references table_instance, which was created at the
		// start of apply.
		int ret_create_sync = ServiceLocator
			.getQueryEngine()
			.executeUpdate(
				(short) 2,
				_23_24_CREATE_SYNC,
				null
			);
		if (ret_create_sync < 0)
			return ret_create_sync;
		
		// On success the patch reports the status of this final CREATE TABLE, not a count of
		// steps; every checked failure has already returned before this point.
		return ret_create_sync;
    }
}
