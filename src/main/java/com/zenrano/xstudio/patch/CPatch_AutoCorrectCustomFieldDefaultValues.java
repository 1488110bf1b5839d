/*
 * Gives each data row a value for every custom field of its item kind, copied from the field's
 * default, without overwriting existing values. The constructor picks a MERGE or INSERT IGNORE
 * template from AppSettings.activeTabIndex. apply then fills that template's placeholders for each
 * pair of field type and table and runs 25 statements.
 */
package com.zenrano.xstudio.patch;
import acme.ServiceLocator;

import acme.AppSettings;
import acme.ImportTask;
import acme.SqlQueryEngine;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_AutoCorrectCustomFieldDefaultValues implements ImportTask, DbPatch {
	
	
	/**
	 * Inserts only (field id, data id) pairs that have no value row yet; with no WHEN MATCHED
	 * clause, existing values stay as they are.
	 */
	public static final String _47_48_ORACLE_ADD_AUTO_DEFAULT_VALUE =
	  "MERGE INTO table_cust_#type#_value ttarget "+
	  "USING ( "+
	  "       SELECT cust_#type#_id AS cid, data_id AS did, cust_#type#_default_value AS cdv "+
	  "       FROM table_cust_#type#, table_#table#_data "+
	  "       WHERE cust_#type#_source_type=#src_type#"+
	  "       ) tsource ON (tsource.cid = ttarget.cust_#type#_id "+
	  "     AND tsource.did = ttarget.source_id) "+  
	  "WHEN NOT MATCHED THEN "+
	  "\tINSERT (cust_#type#_id, source_id, value) VALUES (tsource.cid, tsource.did, tsource.cdv)"; 
	
	
	/**
	 * Same insert using INSERT IGNORE, which skips rows that would break a unique key on the value
	 * table.
	 */
	public static final String _47_48_MYSQL_ADD_AUTO_DEFAULT_VALUE =
"INSERT IGNORE INTO table_cust_#type#_value (cust_#type#_id, source_id, value) "+
"   ( "+
"    SELECT cust_#type#_id, data_id, cust_#type#_default_value "+
"    FROM table_cust_#type#, table_#table#_data "+
"    WHERE cust_#type#_source_type=#src_type# "+
"   )";
	
	
	
	String defaultValueSql = null;
	
	
	/**
	 * Index 1 or 4 selects the INSERT IGNORE form and 2 selects MERGE. For any other index
	 * defaultValueSql stays null, and apply then cannot build its statements.
	 */
	public CPatch_AutoCorrectCustomFieldDefaultValues() {
		// figure out special SQL query needed for autocheck of Auto-Default Values:
		switch (AppSettings.activeTabIndex) {
		case 1: {
			defaultValueSql = _47_48_MYSQL_ADD_AUTO_DEFAULT_VALUE;
		}break;
		case 4: {
			defaultValueSql = _47_48_MYSQL_ADD_AUTO_DEFAULT_VALUE;
		}break;
		case 2: {
			defaultValueSql = _47_48_ORACLE_ADD_AUTO_DEFAULT_VALUE;
		}break;
		}
	}
	@Override
	public void setThread(CThread _th) {
	}
	@Override
	public int apply() {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "applying patch CPatch_AutoCorrectCustomFieldDefaultValues...");
		// execute the changes:

		String types[] = { "string", "integer", "html", "choice", "boolean" };
		String tables[] = {"sut", "req_int", "spec", "case", "def_int" };
		// Codes are paired with tables by position. For example, string with sut and 11 reads
		// table_cust_string and table_sut_data where cust_string_source_type=11, and writes to
		// table_cust_string_value.
		String t2[] = { "11", "4", "5", "7", "10" };
		for (int i=0; i<types.length; i++) {
			for (int j=0; j<tables.length;j++) {
				String type = types[i];
				String table = tables[j];
				String src_type = t2[j];
				String tmpSql = defaultValueSql.replaceAll("#type#", type);
				tmpSql = tmpSql.replaceAll("#table#", table);
				tmpSql = tmpSql.replaceFirst("#src_type#", src_type);
				
				// The executeUpdate result is ignored, so apply returns 0 even when a statement
				// fails.
				ServiceLocator.getQueryEngine().executeUpdate((short)2,
						tmpSql, 
						null);
			}
		}
		return 0;
	}

}
