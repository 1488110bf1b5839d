/*
 * Maps a report's displayed name to a numeric report code, or -1 when nothing matches. The name is
 * compared, in the order written, against the localized term for each known report key, and the
 * code of the first match is returned. Because the terms come from AppSettings.localization at
 * call time, the name must be in the currently active language.
 */
package acme;

import com.zenrano.xcommon.IConstants;

public class ReportCodes implements ImportTask, IConstants {
	
	
	//	---	Operations	-------------------------------------
	public static short getReportCode(String reportName) {

		// A null reportName throws NullPointerException on this first comparison. Every test
		// fetches its term afresh, so an unmatched name costs one getTerm call per listed report.
		// If two keys localize to the same text, the earlier check wins.
		if(reportName.equals(AppSettings.localization.getTerm("report.Quality_progress"))) return 51;
		if(reportName.equals(AppSettings.localization.getTerm("report.Quality_radar"))) return 52;
		
		// The three coverage reports take the consecutive codes 101, 102 and 103.
		if(reportName.equals(AppSettings.localization.getTerm("report.Coverage_by_reqs"))) return 101;
		if(reportName.equals(AppSettings.localization.getTerm("report.Coverage_by_specs"))) return 102;
		if(reportName.equals(AppSettings.localization.getTerm("report.Coverage_by_tests"))) return 103;

		// Progress reports come in triples of plain, breakout and latest with consecutive codes,
		// here 111, 112 and 113.
		if(reportName.equals(AppSettings.localization.getTerm("report.Test_results_progress"))) return 111;
		if(reportName.equals(AppSettings.localization.getTerm("report.Test_results_progress_breakout"))) return 112;
		if(reportName.equals(AppSettings.localization.getTerm("report.Test_results_progress_latest"))) return 113;

		// The testcase form of the same triple continues at 114 to 116.
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_results_progress"))) return 114;
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_results_progress_breakout"))) return 115;
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_results_progress_latest"))) return 116;

		// The per-session and per-day variants take 125 and 126.
		if(reportName.equals(AppSettings.localization.getTerm("report.All_testcases_results_per_session"))) return 125;
		if(reportName.equals(AppSettings.localization.getTerm("report.All_testcases_results_per_day"))) return 126;
		
		// The all-results pair continues at 127 and 128.
		if(reportName.equals(AppSettings.localization.getTerm("report.All_tests_results"))) return 127;
		if(reportName.equals(AppSettings.localization.getTerm("report.All_testcases_results"))) return 128;
		
		// Checks do not run in code order: 107 and 108 are tested only after 125 to 128 have been
		// ruled out.
		if(reportName.equals(AppSettings.localization.getTerm("report.Requirement_results_latest"))) return 107;
		if(reportName.equals(AppSettings.localization.getTerm("report.Specification_results_latest"))) return 108;

		// The latest-results reports for tests, testcases and steps take 117 to 119.
		if(reportName.equals(AppSettings.localization.getTerm("report.Test_results_latest"))) return 117;
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_results_latest"))) return 118;
		if(reportName.equals(AppSettings.localization.getTerm("report.Step_results_latest"))) return 119;

		// The session reports take 120 to 123, with the _sut forms at 122 and 123.
		if(reportName.equals(AppSettings.localization.getTerm("report.Session_test_results"))) return 120;
		if(reportName.equals(AppSettings.localization.getTerm("report.Session_testcase_results"))) return 121;
		if(reportName.equals(AppSettings.localization.getTerm("report.Session_test_results_sut"))) return 122;
		if(reportName.equals(AppSettings.localization.getTerm("report.Session_testcase_results_sut"))) return 123;

		// Defect counts per status, severity and priority take 131 to 133.
		if(reportName.equals(AppSettings.localization.getTerm("report.Defects_per_status"))) return 131;
		if(reportName.equals(AppSettings.localization.getTerm("report.Defects_per_severity"))) return 132;
		if(reportName.equals(AppSettings.localization.getTerm("report.Defects_per_priority"))) return 133;

		// Severity and priority per status take 141 and 142.
		if(reportName.equals(AppSettings.localization.getTerm("report.Severity_per_status"))) return 141;
		if(reportName.equals(AppSettings.localization.getTerm("report.Priority_per_status"))) return 142;

		// The per-assignee reports take 151 to 153 and the per-age reports 154 to 156. Status,
		// severity and priority keep the same order in both groups.
		if(reportName.equals(AppSettings.localization.getTerm("report.Status_per_assignedto"))) return 151;
		if(reportName.equals(AppSettings.localization.getTerm("report.Severity_per_assignedto"))) return 152;
		if(reportName.equals(AppSettings.localization.getTerm("report.Priority_per_assignedto"))) return 153;

		if(reportName.equals(AppSettings.localization.getTerm("report.Status_per_age"))) return 154;
		if(reportName.equals(AppSettings.localization.getTerm("report.Severity_per_age"))) return 155;
		if(reportName.equals(AppSettings.localization.getTerm("report.Priority_per_age"))) return 156;

		// The active-defect progress groups follow the plain, breakout, latest triple at 160, 170
		// and 180, each group ten apart.
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_status_progress"))) return 160;
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_status_progress_breakout"))) return 161;
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_status_progress_latest"))) return 162;

		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_severity_progress"))) return 170;
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_severity_progress_breakout"))) return 171;
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_severity_progress_latest"))) return 172;

		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_priority_progress"))) return 180;
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_priority_progress_breakout"))) return 181;
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_priority_progress_latest"))) return 182;

		// The two resolution-rate reports take 190 and 191.
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_resolution_rates_bugs"))) return 190;
		if(reportName.equals(AppSettings.localization.getTerm("report.Active_defects_resolution_rates_changes"))) return 191;

		// Requirement counts take 201 to 203, and specification counts 221 and 222.
		if(reportName.equals(AppSettings.localization.getTerm("report.Requirements_per_status"))) return 201;
		if(reportName.equals(AppSettings.localization.getTerm("report.Requirements_per_priority"))) return 202;
		if(reportName.equals(AppSettings.localization.getTerm("report.Requirements_per_risk"))) return 203;

		if(reportName.equals(AppSettings.localization.getTerm("report.Specifications_per_status"))) return 221;
		if(reportName.equals(AppSettings.localization.getTerm("report.Specifications_per_priority"))) return 222;

		// Test counts take the four consecutive codes 239 to 242.
		if(reportName.equals(AppSettings.localization.getTerm("report.Tests_per_status"))) return 239;
		if(reportName.equals(AppSettings.localization.getTerm("report.Tests_per_type"))) return 240;
		if(reportName.equals(AppSettings.localization.getTerm("report.Tests_per_priority"))) return 241;
		if(reportName.equals(AppSettings.localization.getTerm("report.Tests_per_testcase_number"))) return 242;

		// The seven exploratory-session reports take the consecutive codes 251 to 257.
		if(reportName.equals(AppSettings.localization.getTerm("report.Exploratorysession_time_spent"))) return 251;
		if(reportName.equals(AppSettings.localization.getTerm("report.Exploratorysession_time_spent_average"))) return 252;
		if(reportName.equals(AppSettings.localization.getTerm("report.Exploratorysession_defects_per_exploratorysession"))) return 253;
		if(reportName.equals(AppSettings.localization.getTerm("report.Exploratorysession_defects_per_tester"))) return 254;
		if(reportName.equals(AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_sut"))) return 255; 
		if(reportName.equals(AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_priority"))) return 256;
		if(reportName.equals(AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_tester"))) return 257;

		// The automated-run and manual-run readiness triples take 321 to 323 and 331 to 333.
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_ready_for_automated_run_progress"))) return 321;
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_ready_for_automated_run_progress_breakout"))) return 322;
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_ready_for_automated_run_latest"))) return 323;

		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_ready_for_manual_run_progress"))) return 331;
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_ready_for_manual_run_progress_breakout"))) return 332;
		if(reportName.equals(AppSettings.localization.getTerm("report.Testcase_ready_for_manual_run_latest"))) return 333;
		
		// Reached for an unknown name or an empty string. Callers must treat -1 as "no such
		// report", since it is never a valid code.
		return -1;
		
	}


}
