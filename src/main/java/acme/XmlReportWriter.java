/*
 * Turns the launcher's test executions and status maps keyed by id into a JUnit-style XML string.
 * Each test execution becomes a testsuite and each of its testcase executions a testcase, with
 * error, failure and skipped counts derived from the status codes. getName builds the whole report
 * again on every call and prints it to standard output, and the constructor dumps its inputs to
 * standard error.
 */
package acme;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.util.HashMap;
import java.util.Vector;

public class XmlReportWriter implements NamedSource, IConstantsResults {

   private final CLauncher launcher;
   private final HashMap testResults;
   private final HashMap testcaseResults;
   private final HashMap testcaseMessages;
   private final Vector testExecutions;

   /**
    * Constructor
    */
   public XmlReportWriter(
           CLauncher launcher,
           HashMap testResults,
           HashMap testcaseResults,
           HashMap testcaseMessages,
           String globalMessageSuccess,
           String globalMessageFailed) {

      this.launcher = launcher;
      this.testResults = testResults;
      this.testcaseResults = testcaseResults;
      this.testcaseMessages = testcaseMessages;

      // Keeps a reference to the launcher's vector rather than a copy, so executions added to it
      // later appear in later reports.
      this.testExecutions = launcher.testExecutionVector;

      // Diagnostic dump of every input map to standard error on each construction.
      System.err.println("- - -  test results     : " + testResults);
      System.err.println("- - -  testcase results : " + testcaseResults);
      System.err.println("- - -  testcase messages: " + testcaseMessages);
      System.err.println("- - -  test attributes  : " + launcher.testAttributeValuesHashMap);
      System.err.println("- - -  testcase params  : " + launcher.testcaseParamValuesHashMap);

   }

   /**
    * Builds the JUnit-style XML report
    * @return String
    */
   @Override
   public String getName() {
      StringBuffer report = new StringBuffer();
      StringBuffer testcaseReport = new StringBuffer();
      report.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      report.append("<testsuites>\n");

      for (int i = 0; i < this.testExecutions.size(); i++) {

         CTestExecution oTestExec = (CTestExecution) this.testExecutions.get(i);
         Vector testcaseExecutionVector = oTestExec.getTestcaseExecutionVector();

         int testId = oTestExec.getId();
         String testName = oTestExec.getName();
         // A slash is added only when the tree path is non-empty. For example, "" and "Login" give
         // "Login", while "Suite/Auth" and "Login" give "Suite/Auth/Login".
         String testPath = oTestExec.getTreePath() + (oTestExec.getTreePath().length() > 0 ? "/" : "") + oTestExec.getName();

         // The id is autoboxed to Integer, so it matches only Integer keys; a missing entry
         // becomes status 0.
         Short testStatus = (Short) (this.testResults.get(testId));
         if (testStatus == null) {
            testStatus = (short) 0;
         }

         int errors = 0;
         int failures = 0;
         int skipped = 0;
         String statusLabel = "";
         // Reset for each test so every suite holds only its own testcases.
         testcaseReport = new StringBuffer();
         for (int j = 0; j < testcaseExecutionVector.size(); j++) {

            CTestcaseExecution jTestcaseExec = (CTestcaseExecution) testcaseExecutionVector.get(j);

            int testcaseId = jTestcaseExec.getId();
            int testcaseIndex = jTestcaseExec.getIndex();
            String testcaseName = jTestcaseExec.getName();

            // A testcase with no recorded status is treated as 0 and counted as skipped.
            Short testcaseStatus = (Short) (this.testcaseResults.get(testcaseId));
            if (testcaseStatus == null)  {
               testcaseStatus = (short) 0;
            }

            // Code 0 counts as skipped and code 2 as a failure, while codes 1 and 3 add to no
            // counter; any other value counts as an error. For example, statuses 1, 2, 0 and 7
            // give tests 4, failures 1, skipped 1 and errors 1.
            switch (testcaseStatus.shortValue()) {
               case 0:
                  statusLabel = "Not executed";
                  skipped++;
                  break;
               case 1:
                  statusLabel = "Success";
                  break;
               case 2:
                  failures++;
                  statusLabel = "Failed";
                  break;
               case 3:
                  statusLabel = "Indefinite";
                  break;
               default:
                  statusLabel = "Not executable";
                  errors++;
                  break;
            }

            // classname joins the suite path and testcase name with a colon, and both names are
            // attribute-escaped. The status label is always one of the fixed literals above, and
            // time is a constant.
            testcaseReport.append("      <testcase classname=\""
                    + CTextUtils.escapeAttributeString(testPath + ":" + testcaseName) + "\""
                    + " name=\""
                    + CTextUtils.escapeAttributeString(testcaseName) + "\""
                    + " status=\"" + statusLabel + "\""
                    + " time=\"0.001\">\n");
            if (testcaseStatus.shortValue() == 0) {
               testcaseReport.append("         <skipped/>\n");
            }
            // Only code 4 writes an error element; other codes that fall to the default branch
            // still add to errors but get no child element.
            if (testcaseStatus.shortValue() == 4) {
               testcaseReport.append("         <error message=\"\" type=\"\"/>\n");
            }
            if (testcaseStatus.shortValue() == 2) {
               testcaseReport.append("         <failure message=\"\" type=\"\"/>\n");
            }

            testcaseReport.append("         <system-out>\n");
            testcaseReport.append("         </system-out>\n");

            testcaseReport.append("         <system-err>\n");
            testcaseReport.append("         </system-err>\n");

            testcaseReport.append("      </testcase>\n");


         }

         // 3. append the test suite
         report.append("   <testsuite tests=\"" + testcaseExecutionVector.size() + "\""
                 + " errors=\"" + errors + "\""
                 + " failures=\"" + failures + "\""
                 + " skipped=\"" + skipped + "\""
                 + " id=\"" + testId + "\""
                 + " name=\"" + CTextUtils.escapeAttributeString(testName) + "\""
                 + " time=\"0.001\""
                 + " timestamp=\"" + CCalendarUtils.getCurrentTime() + "\">\n");
         // The testcases were buffered separately because the suite header above needs the
         // counters, which are known only after the inner loop.
         report.append(testcaseReport.toString());
         report.append("   </testsuite>\n");

      }

      report.append("</testsuites>");
      // The whole report is echoed to standard output between separator lines on every call.
      System.out.println("---------------------------------");
      System.out.println("report: " + report.toString());
      System.out.println("---------------------------------");
      // The returned string ends at the closing testsuites tag, with no trailing newline.
      return (report.toString());
   }

}
