/*
 * Clears every requirement link and then resets coverage values to 0. apply runs three
 * unconditional DELETEs on the SUT–requirement, requirement–specification and requirement–test
 * link tables, then updates each SUT at its highest revision; requirements get the same treatment
 * only when the constructor flag is set. Each statement's return code is checked, and the first
 * negative one is returned at once, leaving the earlier statements applied.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

/**
 * <p>This patch deletes all links between suts and requirements, requirements and specifications, and requirements and tests.</p>
 * 
 * <p>It then sets all suts as not covered, and also all requirements when "clearRequirementCoverage" is true.</p>
 */
public class CPatch_DeleteRequirementLinks implements ImportTask, DbPatch
{
	public static final String _DELETE_SUT_REQ_RELATIONSHIPS = "DELETE FROM table_sut_req";
	public static final String _DELETE_REQ_SPEC_RELATIONSHIPS = "DELETE FROM table_req_spec";
	public static final String _DELETE_REQ_TEST_RELATIONSHIPS = "DELETE FROM table_req_test";
	/**
	 * Selects every SUT, one row per sut_id, with the data_id of its highest revision, found by
	 * joining on the per-SUT MAX(revision).
	 */
	public static final String _GET_NOTCOVERED_SUTS = "SELECT DISTINCT data_id, table_sut_data.sut_id FROM table_sut_data,      (          SELECT sut_id, MAX(revision) AS rev         FROM table_sut_data          GROUP BY sut_id       ) tmp  WHERE table_sut_data.sut_id=tmp.sut_id AND table_sut_data.revision=tmp.rev";
	public static final String _GET_NOTCOVERED_REQUIREMENTS = "SELECT DISTINCT data_id, table_req_int_data.requirement_id FROM table_req_int_data,      (          SELECT requirement_id, MAX(revision) AS rev         FROM table_req_int_data          GROUP BY requirement_id       ) tmp  WHERE table_req_int_data.requirement_id=tmp.requirement_id AND table_req_int_data.revision=tmp.rev";
	/**
	 * The #...# markers are placeholders filled by String.replaceFirst before execution; each
	 * appears once.
	 */
	public static final String _CLEAR_COVERAGE_SUT = "UPDATE table_sut_data SET coverage=#coverage# WHERE sut_id=#sut_id# AND data_id=#data_id#";
	public static final String _CLEAR_COVERAGE_REQ = "UPDATE table_req_int_data SET coverage=#coverage# WHERE requirement_id=#requirement_id# AND data_id=#data_id#";
	/**
	 * Set once at construction; it decides whether requirement coverage is reset as well.
	 */
	private final boolean clearRequirementCoverage;

	public CPatch_DeleteRequirementLinks(boolean clearRequirementCoverage)
	{
		this.clearRequirementCoverage = clearRequirementCoverage;
	}
	
	@Override
	public void setThread(CThread thread)
	{
	}

	@Override
	public int apply()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "deleting the requirements relationships...");
		int rc = 0;
		Vector<Vector<String>> res = null;
		
		// The link tables are emptied before coverage is touched; a negative code stops the patch
		// before any later step runs.
		rc = ServiceLocator.getQueryEngine().executeUpdate((short) 4, _DELETE_SUT_REQ_RELATIONSHIPS, null);
		if (rc < 0) return rc;
		rc = ServiceLocator.getQueryEngine().executeUpdate((short) 4, _DELETE_REQ_SPEC_RELATIONSHIPS, null);
		if (rc < 0) return rc;
		rc = ServiceLocator.getQueryEngine().executeUpdate((short) 4, _DELETE_REQ_TEST_RELATIONSHIPS, null);
		if (rc < 0) return rc;
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "setting all suts as not covered...");
		res = ServiceLocator.getQueryEngine().queryRows((short) 11, 
				_GET_NOTCOVERED_SUTS);
		for (int i = 0; i < res.size(); i++)
		{
			
			// Columns follow the SELECT order, with data_id first and sut_id second.
			String entity_id = res.get(i).get(0);
			String el_id = res.get(i).get(1);

			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", 
					"- sut " + el_id + " needs to be updated with coverage=0...");
			rc = ServiceLocator.getQueryEngine().executeUpdate((short) 3, 
					_CLEAR_COVERAGE_SUT
				.replaceFirst("#data_id#", entity_id)
				.replaceFirst("#sut_id#", el_id)
				.replaceFirst("#coverage#", "0"), null);

			if(rc<0) return rc;
		}
		
		if(clearRequirementCoverage)
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "setting all requirements as not covered...");
			res = ServiceLocator.getQueryEngine().queryRows((short) 11, 
					_GET_NOTCOVERED_REQUIREMENTS);
			for (int i = 0; i < res.size(); i++)
			{
				
				// Columns follow the SELECT order, with data_id first and requirement_id second.
				String entity_id = res.get(i).get(0);
				String el_id = res.get(i).get(1);
	
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", 
						"- req " + el_id + " needs to be updated with coverage=0...");
				rc = ServiceLocator.getQueryEngine().executeUpdate((short) 3, 
						_CLEAR_COVERAGE_REQ
					.replaceFirst("#data_id#", entity_id)
					.replaceFirst("#requirement_id#", el_id)
					.replaceFirst("#coverage#", "0"), null);
	
				if(rc<0) return rc;
			}
		}
		// Returns the code of the last statement run: the last coverage update if any rows were
		// reset, otherwise the last DELETE.
		return rc;
	}
}
