/*
 * Holds the SQL templates the simple manual launcher uses to read test and testcase text. The
 * #name# tokens stay in place here and must be replaced before the text reaches executeSQLQuery,
 * which runs it unchanged.
 */
package com.zenrano.xlauncher.simple_manual.sql.get;

public interface ISimpleManualLauncherGetStatements {

    /**
     * Both test-level queries return one column, limited to data rows tagged with the current
     * timetag, so they fit the single-value modes.
     */
    final static String GET_TEST_PREREQUISITES = "SELECT test_prerequisites FROM table_test_data, table_test_data_tag WHERE test_id=#test_id# AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#";

    final static String GET_TEST_DESCRIPTION = "SELECT test_description FROM table_test_data, table_test_data_tag WHERE test_id=#test_id# AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#";

    /**
     * Returns name then body, the column order that mode 11 of executeSQLQuery renders.
     */
    final static String GET_TESTCASE_DESCRIPTION = "SELECT testcase_name, testcase_description FROM table_case, table_case_case_data, table_case_data, table_case_data_tag WHERE table_case.case_id=table_case_case_data.case_id AND table_case_case_data.data_id=table_case_data.data_id AND table_case_data.data_id=table_case_data_tag.data_id AND table_case_data_tag.tag_id=#current_timetag_id# AND test_id=#test_id# AND testcase_index=#testcase_index#";

    final static String GET_TESTCASE_STEPS = "SELECT testcase_name, testcase_steps FROM table_case, table_case_case_data, table_case_data, table_case_data_tag WHERE table_case.case_id=table_case_case_data.case_id AND table_case_case_data.data_id=table_case_data.data_id AND table_case_data.data_id=table_case_data_tag.data_id AND table_case_data_tag.tag_id=#current_timetag_id# AND test_id=#test_id# AND testcase_index=#testcase_index#";

    /**
     * Unlike the other queries, this one is keyed by case_id rather than by test_id and
     * testcase_index.
     */
    final static String GET_TESTCASE_EDITORTYPE = "SELECT editor_type FROM table_case_case_data, table_case_data, table_case_data_tag WHERE table_case_case_data.data_id=table_case_data.data_id AND table_case_data.data_id=table_case_data_tag.data_id AND table_case_data_tag.tag_id=#current_timetag_id# AND case_id=#case_id#";
}
