/*
 * Builds SQL text fragments and sends test cycle and test result data to a REST backend.
 * escapeSqlValue reads the shared AppSettings.activeTabIndex and feeds the loop builders. Each
 * loop builder expands the text between #LOOP_START# and #LOOP_STOP# once per Hashtable entry and
 * splits the output into queries of at most 200 outer entries. Every tag condition method passes
 * its tag id through tagIdLiteral and returns AND-prefixed join clauses, and the composite ones
 * concatenate the simpler ones. createClob wraps a large string in a temporary CLOB, and
 * sendCometTestResult calls sendCometTestCycle when the backend rejects a result, then retries the
 * result once.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sql.CLOB;

public class SqlQueryBuilder implements ImportTask, NumericValues {

    /**
     * Null becomes the empty string and each single quote is doubled, so O'Brien gives O''Brien.
     * Each backslash is also doubled unless AppSettings.activeTabIndex is 3, so a\b gives a\\b on
     * every other tab. The result then goes through CTextUtils.removeInvisibleCharacters.
     */
    public static String escapeSqlValue(String rawValue) {
        if (rawValue == null) {
            return "";
        }
        String escapedValue = rawValue.replaceAll("'", "''");
        if (acme.AppSettings.activeTabIndex != 3) {
            // The pattern is the regex for one backslash and the replacement writes two, because
            // regex and replacement syntax both treat backslash as an escape.
            escapedValue = escapedValue.replaceAll("\\\\", "\\\\\\\\");
        }
        return CTextUtils.removeInvisibleCharacters(escapedValue);
    }

    /**
     * Parses the trimmed id as a long and prints it back, so only an optionally signed digit
     * string reaches the SQL text: " 007 " gives "7". A non-numeric id throws
     * NumberFormatException and a null id throws NullPointerException.
     */
    private static String tagIdLiteral(String tagID) {
        return Long.toString(Long.parseLong(tagID.trim()));
    }




    /**
     * Expands the template between the markers once per entry (Integer key, String value) and
     * joins the copies with separator. In each copy, the first match of the regex beginSubString
     * becomes the escaped endSubString, tag_1 becomes the key and tag_2 becomes the escaped value.
     * The copies are then spliced between the text before #LOOP_START# and the text after
     * #LOOP_STOP#. Entries follow the unspecified Hashtable enumeration order. With 450 entries
     * the result holds three queries of 200, 200 and 50 copies, and an empty table gives an empty
     * Vector.
     */
    public static Vector buildLoopQueries(String query, String beginSubString, String endSubString, String tag_1, String tag_2, Hashtable table, String separator) {
        Vector queries = new Vector();
        String loopString = CTextUtils.searchFirstInString(query, "#LOOP_START#", "#LOOP_STOP#");
        int begin = query.indexOf("#LOOP_START#");
        int end = query.indexOf("#LOOP_STOP#");
        StringBuffer loopStringBuffer = new StringBuffer();
        Enumeration list_en = table.keys();
        Integer id;
        String value;
        int counter = 0;
        while (list_en.hasMoreElements()) {
            id = (Integer) list_en.nextElement();
            value = (String) table.get(id);
            // Values are SQL-escaped and then passed through CTextUtils.escapeStringforRegex,
            // because replaceFirst reads backslashes and dollar signs in its replacement as
            // escapes and group references.
            String replacement = CTextUtils.escapeStringforRegex(escapeSqlValue(endSubString));
            value = CTextUtils.escapeStringforRegex(escapeSqlValue(value));
            loopStringBuffer.append(
                    loopString.replaceFirst(beginSubString, replacement)
                            .replaceFirst(tag_1, "" + id.intValue())
                            .replaceFirst(tag_2, value)
            );
            counter++;
            // After 200 copies the batch is closed as a full query and the buffer restarts. No
            // separator is appended on this branch, so a query's loop body never ends with one.
            if (counter >= 200) {
                queries.add(
                        query.substring(0, begin)
                                + loopStringBuffer.toString()
                                + query.substring(end + "#LOOP_STOP#".length(), query.length())
                );
                loopStringBuffer = new StringBuffer();
                counter = 0;
            } else {
                // The separator goes only between copies, never after the last entry.
                if (list_en.hasMoreElements()) {
                    loopStringBuffer.append(separator);
                }
            }
        }
        // Flushes the last partial batch. When the entry count is an exact multiple of 200 the
        // buffer is empty here and no extra query is added.
        if (loopStringBuffer.toString().length() > 0) {
            queries.add(
                    query.substring(0, begin)
                            + loopStringBuffer.toString()
                            + query.substring(end + "#LOOP_STOP#".length(), query.length())
            );

        }
        return queries;
    }

    /**
     * Same batching as buildLoopQueries, but the values are Integers inserted without SQL
     * escaping. Any negative value is written as NULL, so -1 gives NULL and 5 gives 5.
     */
    public static Vector buildLoopQueriesWithIntValues(String query, String beginSubString, String endSubString, String tag_1, String tag_2, Hashtable table, String separator) {
        Vector queries = new Vector();
        String loopString = CTextUtils.searchFirstInString(query, "#LOOP_START#", "#LOOP_STOP#");
        int begin = query.indexOf("#LOOP_START#");
        int end = query.indexOf("#LOOP_STOP#");
        StringBuffer loopStringBuffer = new StringBuffer();
        Enumeration list_en = table.keys();
        Integer id;
        Integer value;
        int counter = 0;
        while (list_en.hasMoreElements()) {
            id = (Integer) list_en.nextElement();
            value = (Integer) table.get(id);
            loopStringBuffer.append(
                    loopString.replaceFirst(beginSubString, CTextUtils.escapeStringforRegex(escapeSqlValue(endSubString)))
                            .replaceFirst(tag_1, "" + id.intValue())
                            .replaceFirst(tag_2, (value.intValue() >= 0 ? ("" + value)
                                    : "NULL"))
            );
            counter++;
            if (counter >= 200) {
                queries.add(
                        query.substring(0, begin)
                                + loopStringBuffer.toString()
                                + query.substring(end + "#LOOP_STOP#".length(), query.length())
                );
                loopStringBuffer = new StringBuffer();
                counter = 0;
            } else {
                if (list_en.hasMoreElements()) {
                    loopStringBuffer.append(separator);
                }
            }
        }
        if (loopStringBuffer.toString().length() > 0) {
            queries.add(
                    query.substring(0, begin)
                            + loopStringBuffer.toString()
                            + query.substring(end + "#LOOP_STOP#".length(), query.length())
            );

        }
        return queries;
    }



    /**
     * Like buildLoopQueriesWithIntValues, but each copy also replaces newTag with table3's value
     * for the same key, again writing negatives as NULL. Keys come only from table2, so table3
     * must hold every key of table2, otherwise value3 is null and intValue throws
     * NullPointerException. Extra keys in table3 are ignored.
     */
    public static Vector buildLoopQueriesWithTwoValues(String query, String beginSubString, String endSubString, String tag_1, String tag_2, Hashtable table2, String newTag, Hashtable table3, String separator) {
        Vector queries = new Vector();
        String loopString = CTextUtils.searchFirstInString(query, "#LOOP_START#", "#LOOP_STOP#");
        int begin = query.indexOf("#LOOP_START#");
        int end = query.indexOf("#LOOP_STOP#");
        StringBuffer loopStringBuffer = new StringBuffer();
        Enumeration list_en = table2.keys();
        Integer id;
        Integer value;
        Integer value3;
        int counter = 0;
        while (list_en.hasMoreElements()) {
            id = (Integer) list_en.nextElement();
            value = (Integer) table2.get(id);
            value3 = (Integer) table3.get(id);
            loopStringBuffer.append(
                    loopString.replaceFirst(beginSubString, CTextUtils.escapeStringforRegex(escapeSqlValue(endSubString)))
                            .replaceFirst(tag_1, "" + id.intValue())
                            .replaceFirst(tag_2, (value.intValue() >= 0 ? ("" + value)
                                    : "NULL"))
                            .replaceFirst(newTag, (value3.intValue() >= 0 ? ("" + value3)
                                    : "NULL"))
            );
            counter++;
            if (counter >= 200) {
                queries.add(
                        query.substring(0, begin)
                                + loopStringBuffer.toString()
                                + query.substring(end + "#LOOP_STOP#".length(), query.length())
                );
                loopStringBuffer = new StringBuffer();
                counter = 0;
            } else {
                if (list_en.hasMoreElements()) {
                    loopStringBuffer.append(separator);
                }
            }
        }
        if (loopStringBuffer.toString().length() > 0) {
            queries.add(
                    query.substring(0, begin)
                            + loopStringBuffer.toString()
                            + query.substring(end + "#LOOP_STOP#".length(), query.length())
            );

        }
        return queries;
    }



    /**
     * Expands the template for every pair of outer key and inner key in a table whose values are
     * Hashtables from Integer to String. tag_1 takes the outer key, tag_2 the inner key and tag_3
     * the escaped inner value. Batching counts outer keys, not rows: a query closes after 200
     * outer entries however many inner rows they produced, so one query may hold far more than 200
     * copies.
     */
    public static Vector buildNestedLoopQueries(String query, String beginSubString, String endSubString, String tag_1, String tag_2, String tag_3, Hashtable table, String separator) {
        Vector queries = new Vector();
        String loopString = CTextUtils.searchFirstInString(query, "#LOOP_START#", "#LOOP_STOP#");
        int begin = query.indexOf("#LOOP_START#");
        int end = query.indexOf("#LOOP_STOP#");
        StringBuffer loopStringBuffer = new StringBuffer();
        Enumeration external_en = table.keys();
        Enumeration internal_en;
        Integer id_1;
        Integer id_2;
        String value;
        Hashtable internalTable;
        int counter = 0;
        while (external_en.hasMoreElements()) {
            id_1 = (Integer) external_en.nextElement();
            internalTable = (Hashtable) table.get(id_1);
            internal_en = internalTable.keys();
            while (internal_en.hasMoreElements()) {
                id_2 = (Integer) internal_en.nextElement();
                value = (String) internalTable.get(id_2);
                String replacement = CTextUtils.escapeStringforRegex(escapeSqlValue(endSubString));
                value = CTextUtils.escapeStringforRegex(escapeSqlValue(value));
                loopStringBuffer.append(
                        loopString.replaceFirst(beginSubString, replacement)
                                .replaceFirst(tag_1, "" + id_1.intValue())
                                .replaceFirst(tag_2, "" + id_2.intValue())
                                .replaceFirst(tag_3, value)
                );
                // Separates rows of the same outer key. The outer branch below adds the separator
                // between the last row of one key and the first row of the next.
                if (internal_en.hasMoreElements()) {
                    loopStringBuffer.append(separator);
                }
            }
            counter++;
            if (counter >= 200) {
                queries.add(
                        query.substring(0, begin)
                                + loopStringBuffer.toString()
                                + query.substring(end + "#LOOP_STOP#".length(), query.length())
                );
                loopStringBuffer = new StringBuffer();
                counter = 0;
            } else {
                if (external_en.hasMoreElements()) {
                    loopStringBuffer.append(separator);
                }
            }

        }


        if (loopStringBuffer.toString().length() > 0) {
            queries.add(
                    query.substring(0, begin)
                            + loopStringBuffer.toString()
                            + query.substring(end + "#LOOP_STOP#".length(), query.length())
            );
        }
        return queries;
    }


    /**
     * Creates an uncached, session-duration temporary CLOB and writes bigString at position 1,
     * since CLOB offsets are 1-based. On SQLException the error is printed, any temporary already
     * created is freed, and null is returned, so callers must check for null. On success nothing
     * here frees the CLOB, so it lives until it is freed or the session ends.
     */
    public static CLOB createClob(Connection con, String bigString) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating a clob object from a big string...");
        CLOB dummyClob = null;
        try {
            dummyClob = CLOB.createTemporary(con, false, CLOB.DURATION_SESSION);
            dummyClob.setString(1, bigString);
        } catch (SQLException sqle) {
            System.err.println("Exception thrown in stringToClob function : SQL Exception : " + sqle);
            if (dummyClob != null) {
                try {
                    dummyClob.freeTemporary();
                } catch (SQLException freeException) {
                    System.err.println("Exception thrown in stringToClob function : SQL Exception : " + freeException);
                }
                dummyClob = null;
            }
        }
        return dummyClob;
    }

    /**
     * Joins baseTable to its _data and _data_tag tables and fixes the tag. Each clause ends in a
     * space so fragments can be concatenated after a WHERE clause. For (table_sut, sut_id, 12) it
     * gives AND table_sut.sut_id=table_sut_data.sut_id AND
     * table_sut_data.data_id=table_sut_data_tag.data_id AND table_sut_data_tag.tag_id=12 with a
     * trailing space.
     */
    public static String buildDataTagCondition(String baseTable, String dataColumn, String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND " + baseTable + "." + dataColumn + "=" + baseTable + "_data." + dataColumn + " ");
        statement.append("AND " + baseTable + "_data.data_id=" + baseTable + "_data_tag.data_id ");
        statement.append("AND " + baseTable + "_data_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    /**
     * Chains table_case through table_case_case_data to table_case_data and its tag table, so case
     * rows match only through data carrying the tag.
     */
    public static String caseTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_case.case_id=table_case_case_data.case_id ");
        statement.append("AND table_case_case_data.data_id=table_case_data.data_id ");
        statement.append("AND table_case_data.data_id=table_case_data_tag.data_id ");
        statement.append("AND table_case_data_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String rcaseTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_rcase.rcase_id=table_rcase_rcase_data.rcase_id ");
        statement.append("AND table_rcase_rcase_data.data_id=table_rcase_data.data_id ");
        statement.append("AND table_rcase_data.data_id=table_rcase_data_tag.data_id ");
        statement.append("AND table_rcase_data_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    /**
     * Starts from table_case.rcase_id instead of table_rcase, so case rows are filtered by the
     * tagged data of the table_rcase_rcase_data rows that share their rcase_id.
     */
    public static String caseRcaseTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_case.rcase_id=table_rcase_rcase_data.rcase_id ");
        statement.append("AND table_rcase_rcase_data.data_id=table_rcase_data.data_id ");
        statement.append("AND table_rcase_data.data_id=table_rcase_data_tag.data_id ");
        statement.append("AND table_rcase_data_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    /**
     * These wrappers only fix the base table and id column passed to buildDataTagCondition.
     */
    public static String sutDataCondition(String tagID) {
        return buildDataTagCondition("table_sut", "sut_id", tagID);
    }

    public static String requirementDataCondition(String tagID) {
        return buildDataTagCondition("table_req_int", "requirement_id", tagID);
    }

    public static String specificationDataCondition(String tagID) {
        return buildDataTagCondition("table_spec", "specification_id", tagID);
    }

    public static String testDataCondition(String tagID) {
        return buildDataTagCondition("table_test", "test_id", tagID);
    }

    public static String defectDataCondition(String tagID) {
        return buildDataTagCondition("table_def_int", "defect_id", tagID);
    }

    public static String explDataCondition(String tagID) {
        return buildDataTagCondition("table_expl", "expl_id", tagID);
    }

    public static String sqlReportDataCondition(String tagID) {
        return buildDataTagCondition("table_sqlreport", "sqlreport_id", tagID);
    }

    public static String assetDataCondition(String tagID) {
        return buildDataTagCondition("table_asset", "asset_id", tagID);
    }

    /**
     * Each link condition joins a link table to its _tag table by link_id and fixes the tag. The
     * caller's query must list both tables in its FROM clause.
     */
    public static String sutReqTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_sut_req.link_id=table_sut_req_tag.link_id ");
        statement.append("AND table_sut_req_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String reqSpecTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_req_spec.link_id=table_req_spec_tag.link_id ");
        statement.append("AND table_req_spec_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String specTestTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_spec_test.link_id=table_spec_test_tag.link_id ");
        statement.append("AND table_spec_test_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String reqTestTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_req_test.link_id=table_req_test_tag.link_id ");
        statement.append("AND table_req_test_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String testAssetTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_test_asset.link_id=table_test_asset_tag.link_id ");
        statement.append("AND table_test_asset_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String sessAssetTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_sess_asset.link_id=table_sess_asset_tag.link_id ");
        statement.append("AND table_sess_asset_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String reqReqTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_req_req.link_id=table_req_req_tag.link_id ");
        statement.append("AND table_req_req_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    public static String specSpecTagCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append("AND table_spec_spec.link_id=table_spec_spec_tag.link_id ");
        statement.append("AND table_spec_spec_tag.tag_id=" + tagIdLiteral(tagID) + " ");
        return statement.toString();
    }

    /**
     * The same tagID is applied to each link table, and the links are chained by their shared id
     * column, so a row qualifies only when every link in the chain carries that tag.
     */
    public static String sutReqSpecCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append(sutReqTagCondition(tagID));
        statement.append(reqSpecTagCondition(tagID));
        statement.append("AND table_sut_req.requirement_id=table_req_spec.requirement_id ");
        return statement.toString();
    }

    public static String sutReqTestCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append(sutReqTagCondition(tagID));
        statement.append(reqTestTagCondition(tagID));
        statement.append("AND table_sut_req.requirement_id=table_req_test.requirement_id ");
        return statement.toString();
    }

    public static String reqSpecTestCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append(reqSpecTagCondition(tagID));
        statement.append(specTestTagCondition(tagID));
        statement.append("AND table_req_spec.specification_id=table_spec_test.specification_id ");
        return statement.toString();
    }

    public static String sutReqSpecTestCondition(String tagID) {
        StringBuffer statement = new StringBuffer();
        statement.append(sutReqTagCondition(tagID));
        statement.append(reqSpecTagCondition(tagID));
        statement.append(specTestTagCondition(tagID));
        statement.append("AND table_sut_req.requirement_id=table_req_spec.requirement_id ");
        statement.append("AND table_req_spec.specification_id=table_spec_test.specification_id ");
        return statement.toString();
    }

    /**
     * Registers cycle CS_<testCycleId> under project SU_<suiteID> through AppSettings.restBackend,
     * so suite 4 and cycle 9 give SU_4 and CS_9. A missing project is created with this cycle as
     * its first entry, and otherwise the cycle is added to the existing project. Returns true only
     * for a non-null backend response, and returns false at once when the integration is disabled.
     */
    public static boolean sendCometTestCycle(String suiteID, int testCycleId) {
        if (AppSettings.applicationConfigBackup.isCometIntegrationEnabled()) {
            StringBuffer jsonContent;
            if (AppSettings.restBackend.getProject("SU_" + suiteID) == null)  {
                //create the project with the first testcycle
                jsonContent = new StringBuffer();
                jsonContent.append("{\n");
                jsonContent.append("  \"name\": \"SU_"+suiteID+"\", \n" );
                jsonContent.append("  \"testCycles\": [\n");
                jsonContent.append("    {\n");
                jsonContent.append("      \"id\": \"CS_"+testCycleId+"\" \n");
                jsonContent.append("    }\n");
                jsonContent.append("  ]\n");
                jsonContent.append("}\n");
                String jsonCreateProjectAndFirstTestcycleContent = AppSettings.restBackend.createProject(jsonContent.toString());
                System.out.println("- - - - jsonCreateProjectAndFirstTestcycleContent = "+jsonCreateProjectAndFirstTestcycleContent);
                if (jsonCreateProjectAndFirstTestcycleContent == null) return false;
                    else return true;
            } else {
                //send the testcycle to the project
                jsonContent = new StringBuffer();
                jsonContent.append("{\n");
                jsonContent.append("  \"id\": \"CS_"+testCycleId+"\" \n" );
                jsonContent.append("}\n");
                String jsonCreateTestCycleContent = AppSettings.restBackend.createTestCycle("SU_"+suiteID, jsonContent.toString());
                System.out.println("- - - - jsonCreateTestCycleContent = "+jsonCreateTestCycleContent);
                if (jsonCreateTestCycleContent == null) return false;
                    else return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Posts the result of T_<testCaseId> to cycle CS_<testCycleId> of project SU_<projectName>,
     * with the project name, method count, priority and bugs read from ServiceLocator.getReader().
     * Only a testResult of 2 sets fail to true. If the backend returns null and testCycleFixed is
     * false, the cycle is created and the call repeats once with testCycleFixed true, so the
     * recursion is at most one level deep.
     */
    public static boolean sendCometTestResult(int testCycleId, int testCaseId, short testResult, boolean testCycleFixed) {
        if (AppSettings.applicationConfigBackup.isCometIntegrationEnabled()) {
            String testFailed = "false";
            if (testResult == 2) {
                testFailed = "true";
            }
            //update the testcycle with the result
            int methodsNumber = ServiceLocator.getReader().getMethodCount(""+testCaseId);
            String projectName = ServiceLocator.getReader().getProjectName(""+testCycleId);
            String testPriority = ServiceLocator.getReader().getPriority(""+testCaseId);
            String testBugs = ServiceLocator.getReader().getBugs(""+testCaseId);
            StringBuffer jsonContent = new StringBuffer();
            jsonContent.append("{\n");
            jsonContent.append("   \"id\": \"T_"+testCaseId+"\",\n");
            jsonContent.append("   \"fail\": "+testFailed+",\n");
            jsonContent.append("   \"duration\": 0.1,\n");
            jsonContent.append("   \"methodsNumber\": "+methodsNumber+",\n");
            // Priority and bugs are inserted without quotes, so the reader must return text that
            // is already a valid JSON value.
            jsonContent.append("   \"priority\": "+testPriority+",\n");
            jsonContent.append("   \"bugs\": "+testBugs+"\n");
            jsonContent.append("}\n");
            String createTestResultContent = AppSettings.restBackend.createOrUpdateTestResult("SU_"+projectName, "CS_"+testCycleId, jsonContent.toString());
            if (createTestResultContent == null) {
                if (testCycleFixed == false) {
                    //create a testcycle for an existing project
                    boolean testCycleCreationOnExistingProject = sendCometTestCycle(""+projectName, testCycleId);
                    //recursion call
                    if (testCycleCreationOnExistingProject == true) return sendCometTestResult(testCycleId, testCaseId, testResult, true);
                        else return false;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

}
