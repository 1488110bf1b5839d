/*
 * Derives direct requirement–test links from links that pass through a specification, then hands
 * over to the coverage correction. apply inserts the links, rebuilds the link tag table so every
 * requirement–test link carries tag 10, resets coverage on requirement data tagged 10, and returns
 * the result of CPatch_AutoCorrectCoverage(false). Any step that returns a negative code stops the
 * patch with that code.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * <p>This patch uses specification links and tags to create links between requirements and tests.</p>
 * <p>The patch only recreates links basing on the specification tags (10).</p>
 */
public class CPatch_DisableSpecificationTree implements ImportTask, DbPatch
{

	/**
	 * Joins a requirement-to-specification link and a specification-to-test link on the same
	 * specification_id, both tagged 10; DISTINCT keeps one row per requirement, test and
	 * conn_index.
	 */
	public static final String _CREATE_RELATIONSHIPS = "INSERT INTO table_req_test (requirement_id, test_id, conn_index) SELECT DISTINCT requirement_id, test_id, conn_index " 
			+ "FROM table_req_spec, table_req_spec_tag, table_spec_test, table_spec_test_tag " 
			+ "WHERE table_req_spec.link_id = table_req_spec_tag.link_id " 
			+ "AND table_req_spec_tag.tag_id = 10 " 
			+ "AND table_spec_test.link_id = table_spec_test_tag.link_id " 
			+ "AND table_spec_test_tag.tag_id = 10 "
			+ "AND table_req_spec.specification_id = table_spec_test.specification_id";
	public static final String _CLEAR_LINK_VERSIONS = "DELETE FROM table_req_test_tag";
	/**
	 * Runs after the tag table is cleared, so each req_test row ends up with one tag row of 10,
	 * including links that existed before this patch.
	 */
	public static final String _SET_LINK_VERSIONS = "INSERT INTO table_req_test_tag SELECT table_req_test.link_id, '10' FROM table_req_test";
	public static final String _CLEAR_COVERAGE = "UPDATE table_req_int_data "
			+" SET coverage=0 WHERE data_id IN "
			+ "  ( \t"
			+ "SELECT DISTINCT data_id " 
			+ "\tFROM table_req_int_data_tag "
			+ "\tWHERE tag_id = 10 " 
			+ " )";
	
	public CPatch_DisableSpecificationTree()
	{
	}
	
	@Override
	public void setThread(CThread thread)
	{
	}

	@Override
	public int apply()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "creating the relationships...");
		int rc = 0;
		
		rc = ServiceLocator.getQueryEngine().executeUpdate((short) 2, _CREATE_RELATIONSHIPS, null);
		if(rc<0) return rc;
		
		rc = ServiceLocator.getQueryEngine().executeUpdate((short) 4, _CLEAR_LINK_VERSIONS, null);
		if(rc<0) return rc;
		
		rc = ServiceLocator.getQueryEngine().executeUpdate((short) 2, _SET_LINK_VERSIONS, null);
		if(rc<0) return rc;
		
		// Coverage is zeroed only for requirement data tagged 10, before the correction patch
		// runs.
		rc = ServiceLocator.getQueryEngine().executeUpdate((short) 3, _CLEAR_COVERAGE, null);
		if(rc<0) return rc;
		
		// The final result is whatever the coverage correction patch returns.
		return new CPatch_AutoCorrectCoverage(false).apply();
	}
}
