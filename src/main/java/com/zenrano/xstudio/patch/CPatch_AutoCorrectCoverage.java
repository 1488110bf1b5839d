/*
 * Repairs stored coverage values so they agree with the link tables under
 * AppSettings.currentTimetagId. Data rows of items that have a link under that tag but coverage 0
 * are set to 100, and rows of items with no such link but coverage above 0 are set to 0. apply
 * runs specifications, then requirements, then SUTs, and stops with -1 at the first step that
 * returns a negative result. Each step reads ids with queryColumn, fills an UPDATE template, sets
 * an AppSettings load-state field and queues a number on viewSettings. The specificationsEnabled
 * flag, fixed at construction, decides whether specifications are checked and which link table
 * decides requirement coverage.
 */
package com.zenrano.xstudio.patch;
import acme.ServiceLocator;

import acme.AppSettings;
import acme.ImportTask;
import acme.SqlQueryBuilder;
import acme.SqlQueryEngine;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

public class CPatch_AutoCorrectCoverage implements ImportTask, DbPatch {
	
	/**
	 * Set only by the constructor. When false, the specification step does nothing and requirement
	 * coverage is judged by requirement-test links instead of requirement-specification links.
	 */
	private boolean specificationsEnabled = false;
	
	/**
	 * Selects data rows of specifications that are linked to at least one test under the tag given
	 * by AppSettings.currentTimetagId but still hold coverage 0. The tag value is read once, when
	 * the class is loaded, so a later change to it is not seen by these queries.
	 */
	public static final String _GET_COVERED_SPECIFICATIONS_WITH_ZEROED_VALUE=
		"SELECT DISTINCT table_spec_data.data_id"+
		"       FROM table_spec_test, table_spec_data,"+
		"            table_spec_test_tag, table_spec_data_tag"+
		"       WHERE table_spec_test.specification_id=table_spec_data.specification_id"+
		"       "+SqlQueryBuilder.specTestTagCondition(""+AppSettings.currentTimetagId)+
		"       AND table_spec_data.data_id=table_spec_data_tag.data_id"+
		"       AND table_spec_data_tag.tag_id="+AppSettings.currentTimetagId+
		"       AND coverage=0";

	/**
	 * Requirement data rows still at coverage 0 whose requirement has a requirement-specification
	 * link matching the current-tag condition; used only when specifications are enabled.
	 */
	public static final String _GET_COVERED_REQUIREMENTS1_WITH_ZEROED_VALUE=
		"SELECT DISTINCT table_req_int_data.data_id"+
		"       FROM table_req_spec, table_req_int_data,"+
		"            table_req_spec_tag, table_req_int_data_tag"+
		"       WHERE table_req_spec.requirement_id=table_req_int_data.requirement_id"+
		"       "+SqlQueryBuilder.reqSpecTagCondition(""+AppSettings.currentTimetagId)+
		"       AND table_req_int_data.data_id=table_req_int_data_tag.data_id"+
		"       AND table_req_int_data_tag.tag_id="+AppSettings.currentTimetagId+
		"       AND coverage=0";
	/**
	 * Same check judged by requirement-test links, used when specifications are disabled.
	 */
	public static final String _GET_COVERED_REQUIREMENTS2_WITH_ZEROED_VALUE=
		"SELECT DISTINCT table_req_int_data.data_id"+
		"       FROM table_req_test, table_req_int_data,"+
		"            table_req_test_tag, table_req_int_data_tag"+
		"       WHERE table_req_test.requirement_id=table_req_int_data.requirement_id"+
		"       "+SqlQueryBuilder.reqTestTagCondition(""+AppSettings.currentTimetagId)+
		"       AND table_req_int_data.data_id=table_req_int_data_tag.data_id"+
		"       AND table_req_int_data_tag.tag_id="+AppSettings.currentTimetagId+
		"       AND coverage=0";
	
	/**
	 * SUT data rows still at coverage 0 whose SUT has a SUT-requirement link matching the
	 * current-tag condition.
	 */
	public static final String _GET_COVERED_SUTS_WITH_ZEROED_VALUE=
		"SELECT DISTINCT table_sut_data.data_id"+
		"       FROM table_sut_req, table_sut_data,"+
		"            table_sut_req_tag, table_sut_data_tag"+
		"       WHERE table_sut_req.sut_id=table_sut_data.sut_id"+
		"       "+SqlQueryBuilder.sutReqTagCondition(""+AppSettings.currentTimetagId)+
		"       AND table_sut_data.data_id=table_sut_data_tag.data_id"+
		"       AND table_sut_data_tag.tag_id="+AppSettings.currentTimetagId+
		"       AND coverage=0";

	
	
	/**
	 * Anti-join: the LEFT JOIN keeps every specification, and IS NULL leaves only those with no
	 * test link matching the current-tag condition. Their data rows under the current tag with
	 * coverage above 0 are returned. WHERE 1=1 gives the appended tag condition a predicate to
	 * follow, as the join condition does in the covered query.
	 */
	public static final String _GET_NOTCOVERED_SPECIFICATIONS_WITH_POSITIVE_VALUE =
"SELECT DISTINCT table_spec_data.data_id"+
" FROM table_spec_data, table_spec_data_tag,"+
"      ( \t       SELECT table_spec.specification_id \t       FROM table_spec"+
"           LEFT JOIN ("+
"                      SELECT specification_id"+
"                      FROM table_spec_test, table_spec_test_tag"+
"                      WHERE 1=1"+
"                      "+SqlQueryBuilder.specTestTagCondition(""+AppSettings.currentTimetagId)+
"                     ) tmpCurrentLinks"+
"           ON table_spec.specification_id = tmpCurrentLinks.specification_id"+
" \t       WHERE tmpCurrentLinks.specification_id IS NULL"+
"      ) notCovered" +
" WHERE table_spec_data.specification_id=notCovered.specification_id"+
" AND table_spec_data.data_id=table_spec_data_tag.data_id"+
" AND table_spec_data_tag.tag_id="+AppSettings.currentTimetagId+
" AND coverage>0";
	

	
	/**
	 * Requirement form of the anti-join over requirement-specification links, used when
	 * specifications are enabled.
	 */
	public static final String _GET_NOTCOVERED_REQUIREMENTS1_WITH_POSITIVE_VALUE =
"SELECT DISTINCT table_req_int_data.data_id"+
" FROM table_req_int_data, table_req_int_data_tag,"+
"      ( \t       SELECT table_req_int.requirement_id \t       FROM table_req_int"+
"           LEFT JOIN ("+
"                      SELECT requirement_id"+
"                      FROM table_req_spec, table_req_spec_tag"+
"                      WHERE 1=1"+
"                      "+SqlQueryBuilder.reqSpecTagCondition(""+AppSettings.currentTimetagId)+
"                     ) tmpCurrentLinks"+
"           ON table_req_int.requirement_id = tmpCurrentLinks.requirement_id"+
" \t       WHERE tmpCurrentLinks.requirement_id IS NULL"+
"      ) notCovered" +
" WHERE table_req_int_data.requirement_id=notCovered.requirement_id"+
" AND table_req_int_data.data_id=table_req_int_data_tag.data_id"+
" AND table_req_int_data_tag.tag_id="+AppSettings.currentTimetagId+
" AND coverage>0";
	/**
	 * Same anti-join over requirement-test links, used when specifications are disabled.
	 */
	public static final String _GET_NOTCOVERED_REQUIREMENTS2_WITH_POSITIVE_VALUE =
"SELECT DISTINCT table_req_int_data.data_id"+
" FROM table_req_int_data, table_req_int_data_tag,"+
"      ( \t       SELECT table_req_int.requirement_id \t       FROM table_req_int"+
"           LEFT JOIN ("+
"                      SELECT requirement_id"+
"                      FROM table_req_test, table_req_test_tag"+
"                      WHERE 1=1"+
"                      "+SqlQueryBuilder.reqTestTagCondition(""+AppSettings.currentTimetagId)+
"                     ) tmpCurrentLinks"+
"           ON table_req_int.requirement_id = tmpCurrentLinks.requirement_id"+
" \t       WHERE tmpCurrentLinks.requirement_id IS NULL"+
"      ) notCovered" +
" WHERE table_req_int_data.requirement_id=notCovered.requirement_id"+
" AND table_req_int_data.data_id=table_req_int_data_tag.data_id"+
" AND table_req_int_data_tag.tag_id="+AppSettings.currentTimetagId+
" AND coverage>0";
	
	

	/**
	 * SUTs with no SUT-requirement link under the current tag whose data rows still have positive
	 * coverage.
	 */
	public static final String _GET_NOTCOVERED_SUTS_WITH_POSITIVE_VALUE =
"SELECT DISTINCT table_sut_data.data_id"+
" FROM table_sut_data, table_sut_data_tag,"+
"      ( \t       SELECT table_sut.sut_id \t       FROM table_sut"+
"           LEFT JOIN ("+
"                      SELECT sut_id"+
"                      FROM table_sut_req, table_sut_req_tag"+
"                      WHERE 1=1"+
"                      "+SqlQueryBuilder.sutReqTagCondition(""+AppSettings.currentTimetagId)+
"                     ) tmpCurrentLinks"+
"           ON table_sut.sut_id = tmpCurrentLinks.sut_id"+
" \t       WHERE tmpCurrentLinks.sut_id IS NULL"+
"      ) notCovered" +
" WHERE table_sut_data.sut_id=notCovered.sut_id"+
" AND table_sut_data.data_id=table_sut_data_tag.data_id"+
" AND table_sut_data_tag.tag_id="+AppSettings.currentTimetagId+
" AND coverage>0";
	
	/**
	 * #coverage# gets a literal (100 or 0) and #data_ids# the ids joined by
	 * CConversionUtils.vectorToDelimitedString, e.g. coverage=100 WHERE data_id IN (...). Callers
	 * fill a template only when the id list is non-empty, since an empty IN () is not valid SQL.
	 */
	public static final String _UPDATE_SPECIFICATION_COVERAGE = "UPDATE table_spec_data SET coverage=#coverage# WHERE data_id IN (#data_ids#)";
	public static final String _UPDATE_REQUIREMENT_COVERAGE = "UPDATE table_req_int_data SET coverage=#coverage# WHERE data_id IN (#data_ids#)";
	public static final String _UPDATE_SUT_COVERAGE = "UPDATE table_sut_data SET coverage=#coverage# WHERE data_id IN (#data_ids#)";
	
	/**
	 * Reads the specification setting once, here; a later change to that setting does not reach an
	 * existing instance.
	 */
	public CPatch_AutoCorrectCoverage( ) {
		this(AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled());
	}

	public CPatch_AutoCorrectCoverage( boolean isSpecificationsEnabled) {
		specificationsEnabled = isSpecificationsEnabled;
	}
	/**
	 * The thread is not stored; apply uses none.
	 */
	@Override
	public void setThread(CThread _th) {
	}
	/**
	 * Returns 0 when all three steps finish. As soon as one step returns a negative result it
	 * returns -1, and the later steps do not run.
	 */
	@Override
	public int apply() {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "applying CPatch_AutoCorrectCoverage...");
		
		//3 steps of functions:
		if (checkAllSpecificationsCoverage()<0)return -1;
		if (checkAllRequirementsCoverage()<0)return -1;
		if (checkAllSutsCoverage()<0)return -1;
		
		return 0;
	}
	/**
	 * Returns 0 when specifications are disabled or nothing needed correcting. It returns a
	 * negative executeUpdate result as soon as an update fails, and otherwise the result of the
	 * last update that ran.
	 */
	public int checkAllSpecificationsCoverage(){
		int result = 0;
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking specs...");
		if ( specificationsEnabled){
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "(specifications are enabled)");
			// 1. check for all covered specifications if Coverage is corrected:
			Vector vDataIds = null;
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking covered specifications...");
			// Zero coverage is fixed first: rows of linked specifications go to 100.
			vDataIds = ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_COVERED_SPECIFICATIONS_WITH_ZEROED_VALUE);
			if (vDataIds.size()>0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting covered specifications with zeroed coverage: "+vDataIds+"...");
				// correct all of them to 100%:
				result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_SPECIFICATION_COVERAGE.replaceAll("#coverage#", "100").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
				if (result <0)return result;
			}
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking not covered specifications...");
			// Rows of unlinked specifications with positive coverage go to 0. This set and the one
			// above cannot share an item, because one query needs a current link and the other its
			// absence under the same tag condition.
			vDataIds=ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_NOTCOVERED_SPECIFICATIONS_WITH_POSITIVE_VALUE);
			if (vDataIds.size()>0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting not covered specifications with positive coverage: "+vDataIds+"...");
				// correct all of them to 0%:
				result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_SPECIFICATION_COVERAGE.replaceAll("#coverage#", "0").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
				if (result <0)return result;
			}
			// Sets loadStateFA and queues the value 5 on viewSettings to refresh the specification
			// tree. Any exception is only traced, so a failed refresh never changes the returned
			// result; this refresh happens only when specifications are enabled.
			try {
				AppSettings.loadStateFA = 1;
				Vector tmpVector = new Vector();
				tmpVector.add(Short.valueOf((short)5));
				AppSettings.viewSettings.addThreads(tmpVector);
			}catch(Exception e) {
				CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't refresh the Specification tree..");
			}
		}
		
		return result;
	}

	
	/**
	 * Always runs and picks its link table by specificationsEnabled. Return values follow the same
	 * rule as the specification step.
	 */
	public int checkAllRequirementsCoverage() {
		int result = 0;
		Vector vDataIds=null;
		
		// 2. check for all covered requirements if Coverage is corrected:
		if ( specificationsEnabled){
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "(specifications are enabled)");
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking covered requirements...");
			// With specifications enabled, a requirement counts as covered when it has a
			// requirement-specification link under the current tag.
			vDataIds=ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_COVERED_REQUIREMENTS1_WITH_ZEROED_VALUE);
			if (vDataIds.size()>0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting covered requirements with zeroed coverage: "+vDataIds+"...");
				// correct all of them to 100%:
				result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_REQUIREMENT_COVERAGE.replaceAll("#coverage#", "100").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
				if (result <0)return result;
			}
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking not covered requirements...");
			vDataIds=ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_NOTCOVERED_REQUIREMENTS1_WITH_POSITIVE_VALUE);
			if (vDataIds.size()>0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting not covered requirements with positive coverage: "+vDataIds+"...");
				// correct all of them to 0%:
				result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_REQUIREMENT_COVERAGE.replaceAll("#coverage#", "0").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
				if (result <0)return result;
			}
		}else {
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "(specifications are disabled)");
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking covered requirements...");

			// With specifications disabled, requirement-test links decide coverage instead.
			vDataIds=ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_COVERED_REQUIREMENTS2_WITH_ZEROED_VALUE);
			if (vDataIds.size()>0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting covered requirements with zeroed coverage: "+vDataIds+"...");
				// correct all of them to 100%:
				result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_REQUIREMENT_COVERAGE.replaceAll("#coverage#", "100").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
				if (result <0)return result;
			}
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking covered requirements...");
			vDataIds=ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_NOTCOVERED_REQUIREMENTS2_WITH_POSITIVE_VALUE);
			if (vDataIds.size()>0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting not covered requirements with positive coverage: "+vDataIds+"...");
				// correct all of them to 0%:
				result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_REQUIREMENT_COVERAGE.replaceAll("#coverage#", "0").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
				if (result <0)return result;
			}
		}
		
		// Runs after either branch unless an update failed first. It sets loadStateRequirement and
		// queues the value 4; an exception is only traced.
		try {
			AppSettings.loadStateRequirement = 1;
			Vector tmpVector = new Vector();
			tmpVector.add(Short.valueOf((short)4));
			AppSettings.viewSettings.addThreads(tmpVector);
		}catch(Exception e) {
			CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't refresh the Requirement tree..");
		}
		
		return result;
	}

	
	/**
	 * Runs whatever specificationsEnabled holds, with the same two-pass order and return values as
	 * the other steps.
	 */
	public int checkAllSutsCoverage() {
		int result = 0;
		Vector vDataIds=null;

		// 3. check for all covered suts if Coverage is corrected:
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking covered suts...");
		vDataIds = ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_COVERED_SUTS_WITH_ZEROED_VALUE);
		if (vDataIds.size()>0) {
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting covered suts with zeroed coverage: "+vDataIds+"...");
			// correct all of them to 100%:
			result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_SUT_COVERAGE.replaceAll("#coverage#", "100").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
			if (result <0)return result;
		}
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "checking not covered suts...");
		// Rows of unlinked SUTs with positive coverage are reset to 0 after the zero-coverage
		// pass.
		vDataIds=ServiceLocator.getQueryEngine().queryColumn((short)10, _GET_NOTCOVERED_SUTS_WITH_POSITIVE_VALUE);
		if (vDataIds.size()>0) {
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "correcting not covered suts with positive coverage: "+vDataIds+"...");
			// correct all of them to 0%:
			result = ServiceLocator.getQueryEngine().executeUpdate((short)3, _UPDATE_SUT_COVERAGE.replaceAll("#coverage#", "0").replaceAll("#data_ids#", CConversionUtils.vectorToDelimitedString(vDataIds)),null);
			if (result <0)return result;
		}
		// Sets loadStateEW and queues the value 2; an exception is only traced and leaves result
		// unchanged.
		try {
			AppSettings.loadStateEW = 1;
			Vector tmpVector = new Vector();
			tmpVector.add(Short.valueOf((short)2));
			AppSettings.viewSettings.addThreads(tmpVector);
		}catch(Exception e) {
			CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't refresh the SUT tree..");
		}
		
		return result;
	}
	
}
