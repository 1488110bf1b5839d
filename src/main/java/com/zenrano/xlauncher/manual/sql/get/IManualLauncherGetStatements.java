/*
 * Holds SQL text templates that read test and test case descriptive data for one version. That
 * version is the one whose data row is linked to the current time tag. The #test_id#,
 * #current_timetag_id# and #testcase_index# tokens are not JDBC "?" parameters. They must be
 * replaced with values before the text is valid SQL.
 */
package com.zenrano.xlauncher.manual.sql.get;

public interface IManualLauncherGetStatements
{
    /**
     * Returns one row per data row of the test tagged with the current time tag, not every stored
     * version.
     */
    public static final String GET_TEST_PREREQUISITES
        = "SELECT test_prerequisites FROM "
        + "table_test_data, table_test_data_tag "
        + "WHERE test_id=#test_id# AND "
        + "table_test_data.data_id=table_test_data_tag.data_id AND "
        + "table_test_data_tag.tag_id=#current_timetag_id#";

    public static final String GET_TEST_DESCRIPTION
        = "SELECT test_description FROM "
        + "table_test_data, table_test_data_tag "
        + "WHERE test_id=#test_id# AND "
        + "table_test_data.data_id=table_test_data_tag.data_id AND "
        + "table_test_data_tag.tag_id=#current_timetag_id#";

    /**
     * Goes from case to case data through the link table, then filters on the tag. This keeps only
     * the case data version tagged with the current time tag. test_id and testcase_index are left
     * unqualified, so they must stay unambiguous across the four joined tables.
     */
    public static final String GET_TESTCASE_DESCRIPTION
        = "SELECT testcase_name, testcase_description FROM "
        + "table_case, table_case_case_data, table_case_data, table_case_data_tag "
        + "WHERE table_case.case_id=table_case_case_data.case_id AND "
        + "table_case_case_data.data_id=table_case_data.data_id AND "
        + "table_case_data.data_id=table_case_data_tag.data_id AND "
        + "table_case_data_tag.tag_id=#current_timetag_id# AND "
        + "test_id=#test_id# AND testcase_index=#testcase_index#";

    /**
     * Same joins and filters as GET_TESTCASE_DESCRIPTION, but reads the steps column instead of
     * the description.
     */
    public static final String GET_TESTCASE_STEPS
        = "SELECT testcase_name, testcase_steps FROM "
        + "table_case, table_case_case_data, table_case_data, table_case_data_tag "
        + "WHERE table_case.case_id=table_case_case_data.case_id AND "
        + "table_case_case_data.data_id=table_case_data.data_id AND "
        + "table_case_data.data_id=table_case_data_tag.data_id AND "
        + "table_case_data_tag.tag_id=#current_timetag_id# AND "
        + "test_id=#test_id# AND testcase_index=#testcase_index#";

}
