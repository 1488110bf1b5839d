package acme;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;

/**
 * The REST Excel import (DatabaseInserter.uploadAndImport, XLS type 9 requirements through
 * RequirementImporter, type 7 tests through TestImportThread) of a .xls written here with jxl and
 * posted as the request's "file" part, against a MariaDB database built by the client's own creation path. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class ExcelImportTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private final String lDatabaseName = "xs_test_xlsimport_" + System.currentTimeMillis();
    private File lFile;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        assertEquals(0, new DatabaseInserter().initDatabase());
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.applicationConfigBackup = new com.zenrano.xcommon.conf_properties.CApplicationConfProperties(new java.util.Properties());
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        // as the servlet does at start-up
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
        lFile = File.createTempFile("requirements", ".xls");
    }

    @After
    public void dropDatabase() throws Exception
    {
        lFile.delete();
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    private int count(String pSql) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement();
             ResultSet lRows = lStatement.executeQuery(pSql))
        {
            lRows.next();
            return lRows.getInt(1);
        }
    }

    private static final String[] REQUIREMENT_HEADER = {"Folder", "Name", "Type", "Priority", "Status", "Description", "A", "B", "C", "D"};

    /** requirement sheet: header row, then one row per String[] (folder, name, type, priority, status, description, scores A-D) */
    private void writeSheet(String[][] pRows) throws Exception
    {
        writeSheet(REQUIREMENT_HEADER, pRows);
    }

    private void writeSheet(String[] lHeader, String[][] pRows) throws Exception
    {
        WritableWorkbook lWorkbook = Workbook.createWorkbook(lFile);
        WritableSheet lSheet = lWorkbook.createSheet("requirements", 0);
        for (int iCol = 0; iCol < lHeader.length; iCol++)
        {
            lSheet.addCell(new Label(iCol, 0, lHeader[iCol]));
        }
        for (int iRow = 0; iRow < pRows.length; iRow++)
        {
            for (int iCol = 0; iCol < pRows[iRow].length; iCol++)
            {
                lSheet.addCell(new Label(iCol, iRow + 1, pRows[iRow][iCol]));
            }
        }
        lWorkbook.write();
        lWorkbook.close();
    }

    /** posts the sheet to the REST import (XLS, import type pType, conflict mode pMode) and returns its summary */
    private JSONObject upload(short pType, short pMode) throws Exception
    {
        final byte[] lBytes = Files.readAllBytes(lFile.toPath());
        final Part lPart = (Part) Proxy.newProxyInstance(Part.class.getClassLoader(), new Class[] {Part.class},
            (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getInputStream") ? new ByteArrayInputStream(lBytes)
                : pMethod.getName().equals("getSize") ? Long.valueOf(lBytes.length) : null);
        HttpServletRequest lRequest = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getPart") ? lPart
                : pMethod.getName().equals("getContentLength") ? Integer.valueOf(lBytes.length) : null);
        final HashMap lAttributes = new HashMap();
        lAttributes.put("user_id", "10");
        lAttributes.put("team_ids", new Vector());
        lAttributes.put("localization", AppSettings.localization);
        lAttributes.put("timetag_id", "0");
        HttpSession lSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
            (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getAttribute") ? lAttributes.get(pArgs[0]) : null);
        return new JSONObject(new DatabaseInserter().uploadAndImport(lSession, lRequest, "upload_" + lDatabaseName + ".xls",
            lBytes.length, pType, (short) 1, pMode));
    }

    @Test
    public void importsOneRequirementPerRowUnderTheFolderPath() throws Exception
    {
        writeSheet(new String[][] {
            {"Import/Login", "r1", "10", "20", "10", "first", "1", "2", "3", "4"},
            {"", "r2", "x", "99", "", "second", "", "", "", ""}});
        assertEquals(2, ImportTaskUtils.countUsefulRows(lFile, 0));

        JSONObject lSummary = upload((short) 9, (short) 2);
        assertEquals("success", lSummary.getString("result"));
        assertEquals(2, count("SELECT COUNT(*) FROM table_folder WHERE folder_name IN ('Import', 'Login')"));
        // the second row has no folder and goes to the folder of the first
        assertEquals(2, count("SELECT COUNT(*) FROM table_req_int r, table_folder f WHERE r.folder_id = f.folder_id"
            + " AND f.folder_name = 'Login' AND r.requirement_name IN ('r1', 'r2')"));
        // invalid type and priority fall back to 10
        assertEquals(1, count("SELECT COUNT(*) FROM table_req_int r, table_req_int_data d WHERE r.requirement_id = d.requirement_id"
            + " AND r.requirement_name = 'r2' AND d.type = 10 AND d.priority = 10"));

        // the same sheet again in skip mode inserts nothing new
        assertEquals("0", upload((short) 9, (short) 2).getString("nbInsertSuccess"));
        assertEquals(2, count("SELECT COUNT(*) FROM table_req_int"));
    }

    @Test
    public void rowWithoutNameIsSkipped() throws Exception
    {
        writeSheet(new String[][] {{"Import", "", "10", "10", "10", "no name", "", "", "", ""},
            {"Import", "r3", "10", "10", "10", "", "", "", "", ""}});
        upload((short) 9, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_req_int"));
    }

    /** XLS type 24 (campaign, session, results): a session whose Owner cell names a user is stored as that user's */
    @Test
    public void sessionOwnedByANamedUserIsStoredAsThatUsers() throws Exception
    {
        // the sut the sheet names, in its company's folder (the import looks suts up, it doesn't make them)
        DatabaseInserter lInserter = new DatabaseInserter();
        lInserter.createSutData("" + lInserter.createSut("" + lInserter.insertCompanyFolder("Suts", "2", "2", ""), "shop"), "1.0", "", "", "", "", "", "1", "0");
        writeSheet(new String[][] {{"Release", "smoke", "", "nightly", "10", "admin", "My company", "Suts", "shop", "1.0", "cat", "Login", "login", "tc1", "Success", ""}});
        upload((short) 24, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_sess WHERE campaign_session_name = 'nightly' AND user_id = 10"));
    }

    /** XLS type 24: rows naming an unknown company are skipped, not given the company of the row before */
    @Test
    public void rowsOfAnUnknownCompanyMakeNoSutFolderUnderThePreviousCompany() throws Exception
    {
        DatabaseInserter lInserter = new DatabaseInserter();
        lInserter.createSutData("" + lInserter.createSut("" + lInserter.insertCompanyFolder("Suts", "2", "2", ""), "shop"), "1.0", "", "", "", "", "", "1", "0");
        writeSheet(new String[][] {
            {"Release", "smoke", "", "nightly", "10", "admin", "My company", "Suts", "shop", "1.0", "cat", "Login", "login", "tc1", "Success", ""},
            {"Release", "smoke", "", "nightly", "10", "admin", "Nobody", "Other", "shop", "1.0", "cat", "Login", "login", "tc2", "Success", ""},
            {"Release", "smoke", "", "nightly", "10", "admin", "Nobody", "Other", "shop", "1.0", "cat", "Login", "login", "tc3", "Success", ""}});
        upload((short) 24, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_sess WHERE campaign_session_name = 'nightly'"));
        assertEquals(0, count("SELECT COUNT(*) FROM table_folder WHERE folder_name = 'Other'"));
    }

    @Test
    public void importsTestsWithTheirTestcasesAndSteps() throws Exception
    {
        // XLS type 7: category, folder, test, ... 14 testcase, ... 18 step, 19 check
        String[] lHeader = new String[20];
        java.util.Arrays.fill(lHeader, "h");
        String[] lRow1 = new String[20];
        java.util.Arrays.fill(lRow1, "");
        lRow1[0] = "cat";
        lRow1[1] = "Imported/Login";
        lRow1[2] = "login";
        lRow1[14] = "tc1";
        lRow1[18] = "enter user";
        lRow1[19] = "home shown";
        String[] lRow2 = new String[20];
        java.util.Arrays.fill(lRow2, "");
        lRow2[14] = "tc2";
        lRow2[18] = "enter bad password";
        lRow2[19] = "error shown";
        writeSheet(lHeader, new String[][] {lRow1, lRow2});

        assertEquals("success", upload((short) 7, (short) 2).getString("result"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_category WHERE category_name = 'cat'"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_test t, table_folder f WHERE t.folder_id = f.folder_id"
            + " AND f.folder_name = 'Login' AND t.test_name = 'login'"));
        assertEquals(2, count("SELECT COUNT(*) FROM table_case c, table_test t WHERE c.test_id = t.test_id"
            + " AND t.test_name = 'login' AND c.testcase_name IN ('tc1', 'tc2')"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_case_data WHERE testcase_steps LIKE '%enter bad password%error shown%'"));
    }

    /** XLS type 7 (tests): a row naming another category with the same folder path puts its test in that category's folder */
    @Test
    public void testOfTheNextCategoryWithTheSameFolderPathGoesToThatCategorysFolder() throws Exception
    {
        String[] lHeader = new String[20];
        java.util.Arrays.fill(lHeader, "h");
        String[] lRow1 = new String[20];
        java.util.Arrays.fill(lRow1, "");
        lRow1[0] = "web";
        lRow1[1] = "Imported/Login";
        lRow1[2] = "login";
        lRow1[14] = "tc1";
        String[] lRow2 = lRow1.clone();
        lRow2[0] = "mobile";
        lRow2[2] = "login on phone";
        writeSheet(lHeader, new String[][] {lRow1, lRow2});

        upload((short) 7, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_test t, table_folder f, table_category c WHERE t.folder_id = f.folder_id"
            + " AND f.category_id = c.category_id AND t.test_name = 'login on phone' AND c.category_name = 'mobile'"));
    }

    /** XLS type 7 (tests): rows without a category cell keep the last named category, also for a folder path another category has */
    @Test
    public void testWithoutCategoryGoesToTheFolderOfTheLastNamedCategory() throws Exception
    {
        String[] lHeader = new String[20];
        java.util.Arrays.fill(lHeader, "h");
        String[][] lRows = new String[4][20];
        String[][] lCells = {{"web", "Login", "t1"}, {"", "Signup", "t2"}, {"mobile", "Login", "t3"}, {"", "Signup", "t4"}};
        for (int iRow = 0; iRow < lRows.length; iRow++)
        {
            java.util.Arrays.fill(lRows[iRow], "");
            System.arraycopy(lCells[iRow], 0, lRows[iRow], 0, 3);
            lRows[iRow][14] = "tc";
        }
        writeSheet(lHeader, lRows);

        upload((short) 7, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_test t, table_folder f, table_category c WHERE t.folder_id = f.folder_id"
            + " AND f.category_id = c.category_id AND t.test_name = 't4' AND c.category_name = 'mobile'"));
    }

    /** XLS type 5 (steps): a row whose Type cell is not a number is skipped and the rows after it are still imported */
    @Test
    public void stepRowWithANonNumericTypeIsSkippedAndTheNextRowsImported() throws Exception
    {
        writeSheet(new String[] {"Type", "Step definition", "Details"}, new String[][] {
            {"login", "open the page", ""},
            {"16", "enter the user name", ""}});
        upload((short) 5, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_statement WHERE statement_description = 'enter the user name'"));
    }

    /** XLS type 2 (suts): a row without a company cell goes to the folder of the last named company */
    @Test
    public void sutRowWithoutCompanyGoesToTheFolderOfTheLastNamedCompany() throws Exception
    {
        writeSheet(new String[] {"Company", "Folder", "Name", "Version", "Description"}, new String[][] {
            {"A", "Suts", "s1", "1.0", ""},
            {"", "Suts", "s2", "1.0", ""},
            {"B", "Suts", "s3", "1.0", ""},
            {"", "Suts", "s4", "1.0", ""}});
        upload((short) 2, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_sut s, table_folder f, table_company c WHERE s.folder_id = f.folder_id"
            + " AND f.company_id = c.company_id AND s.sut_name = 's4' AND c.company_name = 'B'"));
    }

    /** XLS type 22 (users): the same folder name under two companies gives each company its own folder */
    @Test
    public void usersOfTwoCompaniesWithTheSameFolderNameGoToTheirOwnCompanysFolder() throws Exception
    {
        writeSheet(new String[] {"Company", "Folder", "User", "Email", "Language", "Title", "Country", "Profiles", "Teams",
            "Enabled", "LDAP", "LDAP DN"}, new String[][] {
            {"A", "Staff", "ann", "ann@a.org", "en", "", "", "", "", "1", "0", ""},
            {"B", "Staff", "bob", "bob@b.org", "en", "", "", "", "", "1", "0", ""}});
        // the titles, as the servlet loads them at start-up
        AppSettings.titleIdsByName = ErrorHandler2.readNameToIdTableFromXml(ServiceLocator.getReader().getTitles());
        upload((short) 22, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_user u, table_folder f, table_company c WHERE u.folder_id = f.folder_id"
            + " AND f.company_id = c.company_id AND u.user_name = 'bob' AND c.company_name = 'B'"));
    }

    /** XLS type 7 (tests): a testcase param value holding a dollar sign is put into the testcase name as it is */
    @Test
    public void testcaseParamValueWithADollarSignIsPutIntoTheTestcaseName() throws Exception
    {
        // a string testcase param "amount"; its column follows the 20 fixed columns
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("INSERT INTO table_param_string (param_string_name) VALUES ('amount')");
        }
        String[] lHeader = new String[21];
        java.util.Arrays.fill(lHeader, "h");
        lHeader[20] = "amount";
        String[] lRow = new String[21];
        java.util.Arrays.fill(lRow, "");
        lRow[0] = "cat";
        lRow[1] = "Imported/Payment";
        lRow[2] = "pay";
        lRow[14] = "pay %amount%";
        lRow[20] = "$5";
        writeSheet(lHeader, new String[][] {lRow});

        upload((short) 7, (short) 2);
        assertEquals(1, count("SELECT COUNT(*) FROM table_case c, table_test t WHERE c.test_id = t.test_id"
            + " AND t.test_name = 'pay' AND c.testcase_name = 'pay $5'"));
    }

    /** XLS type 7 (tests): the value of a test custom field whose name holds an ampersand is stored with the test */
    @Test
    public void testCustomFieldNamedWithAnAmpersandGetsItsValue() throws Exception
    {
        assertEquals(1, importTestCustomFieldValue("R&D", "R&D"));
    }

    /** XLS type 7 (tests): the value under a test custom field's header typed with a trailing space is stored with the test */
    @Test
    public void testCustomFieldHeaderWithATrailingSpaceGetsItsValue() throws Exception
    {
        assertEquals(1, importTestCustomFieldValue("owner", "owner "));
    }

    /** defines a test custom field, imports one test with the value "team A" under the given header, and counts that value's rows */
    private int importTestCustomFieldValue(String pFieldName, String pHeader) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("INSERT INTO table_cust_string (cust_string_name, cust_string_source_type, cust_string_mandatory) VALUES (?, 6, 0)"))
        {
            lStatement.setString(1, pFieldName);
            lStatement.executeUpdate();
        }
        String[] lHeader = new String[21];
        java.util.Arrays.fill(lHeader, "h");
        lHeader[20] = pHeader;
        String[] lRow = new String[21];
        java.util.Arrays.fill(lRow, "");
        lRow[0] = "cat";
        lRow[1] = "Imported";
        lRow[2] = "pay";
        lRow[14] = "pay";
        lRow[20] = "team A";
        writeSheet(lHeader, new String[][] {lRow});

        upload((short) 7, (short) 2);
        return count("SELECT COUNT(*) FROM table_cust_string_value WHERE value = 'team A'");
    }
}
