package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Each endpoint returns a JSON string. A failed validation returns the validator's payload before
 * any reader, inserter, updater or deleter is called.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class StatementHandler implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread {
    // ---- JSON endpoints ----

	/**
	 * List statements as JSON list.
	 *
	 * @param session HTTP session (unused)
	 * @param statementType optional filter type
	 * @return JSON list of statements
	 */
	public static String getStatementsJson(HttpSession session, String statementType) {
		String xml = "";
		// A null, empty or all-space type lists every statement. Any other value must pass the
		// type check first.
		if (statementType == null || statementType.trim().length() <= 0) {
			xml = ServiceLocator.getReader().getAllStatements();
		} else {
			String err = JsonApiHelper.validateStatementType("statementType", statementType);
			if (err != null)
				return err;
			xml = ServiceLocator.getReader().getStatementsByType(statementType);
		}
		return CConversionUtils.xmlToJson(xml);
	}

    /**
     * List statements as JSON list.
     *
     * @param session HTTP session with @localization
     * @return JSON list of statements
     */
	public static String listStatements(HttpSession session) {
		// The session must be non-null and should hold a localization attribute.
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		String statements = ServiceLocator.getReader().getStatementsXml(localization);
		return CConversionUtils.xmlToJson(statements);
	}

	/**
	 * Get statement detail as JSON.
	 *
	 * @param session HTTP session with @localization
	 * @param statementId statement identifier
	 * @return JSON statement detail, or error payload when the id is invalid
	 */
	public static String getStatementById(HttpSession session, String statementId) {
		String err = JsonApiHelper.validateInt("statementId", statementId);
		if (err != null)
			return err;
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		String statement = ServiceLocator.getReader().getStatementXml(statementId, localization);
		return CConversionUtils.xmlToJson(statement);
	}

	/**
	 * Get statement description as JSON.
	 *
	 * @param session HTTP session (unused)
	 * @param statementId statement identifier
	 * @return JSON description or error payload when missing
	 */
	public static String getStatementDescription(HttpSession session, String statementId) {
		String err = JsonApiHelper.validateInt("statementId", statementId);
		if (err != null)
			return err;
		String statementDescription = ServiceLocator.getReader().getStatementDescription(statementId);
		// A null description means the id matched no statement.
		if (statementDescription != null)
			return JsonApiHelper.stringValueResponse(statementDescription, "description");
		return JsonApiHelper.errorResponse("invalid statement!");
	}

	/**
	 * Get statement help as JSON.
	 *
	 * @param session HTTP session (unused)
	 * @param statementId statement identifier
	 * @return JSON help text or error payload when missing
	 */
	public static String getStatementHelp(HttpSession session, String statementId) {
		String err = JsonApiHelper.validateInt("statementId", statementId);
		if (err != null)
			return err;
		String statementHelp = ServiceLocator.getReader().getStatementHelp(statementId);
		if (statementHelp != null)
			return JsonApiHelper.stringValueResponse(statementHelp, "help");
		return JsonApiHelper.errorResponse("invalid statement!");
	}

	/**
	 * Get statement details as JSON.
	 *
	 * @param session HTTP session (unused)
	 * @param statementId statement identifier
	 * @return JSON details
	 */
	public static String getStatementDetails(HttpSession session, String statementId) {
		String err = JsonApiHelper.validateInt("statementId", statementId);
		if (err != null)
			return err;
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getStatementDetails(statementId));
	}

	/**
	 * Create a statement and return its id as JSON.
	 *
	 * @param session HTTP session with @localization
	 * @param statementType statement type
	 * @param statementDescription statement description
	 * @param statementHelp statement help text
	 * @return JSON success or error payload
	 */
	public static String createStatement(HttpSession session, String statementType, String statementDescription, String statementHelp) {
		String err = JsonApiHelper.validateStatementType("statementType", statementType);
		if (err != null)
			return err;
		err = JsonApiHelper.validateNotNull("statementDescription", statementDescription);
		if (err != null)
			return err;
		// The right is checked only after the inputs validate, so a malformed request gets an
		// input error even without the right.
		err = JsonApiHelper.validateRight(session, 648);
		if (err != null)
			return err;
		// Help is optional and is stored as an empty string when absent.
		if (statementHelp == null)
			statementHelp = "";
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt agnt]  ", "checking if the statement with description \"" + statementDescription + "\" already exists in the database...");
		// A duplicate means the same type and the same description. A description may repeat
		// across different types.
		int count = ServiceLocator.getReader().countRows(
				"table_statement", "statement_type", statementType,
				"statement_description", statementDescription);
		if (count > 0)
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));

		int nextStatementId = ServiceLocator.getInserter().insertStatement(statementType, statementDescription, statementHelp);
		// Only a positive id counts as success. Zero or a negative value maps to the generic
		// error.
		if (nextStatementId > 0)
			return "{\"result\":\"success\",\"id\":" + nextStatementId + "}";
		return JsonApiHelper.errorResponse();
	}

	/**
	 * Update a statement and return its id as JSON.
	 *
	 * @param session HTTP session with @localization
	 * @param statementId statement identifier
	 * @param statementType new statement type
	 * @param statementDescription new statement description
	 * @param statementHelp new statement help text
	 * @return JSON success or error payload
	 */
	public static String updateStatement(HttpSession session, String statementId, String statementType, String statementDescription, String statementHelp) {
		String err = JsonApiHelper.validateInt("statementId", statementId);
		if (err != null)
			return err;
		err = JsonApiHelper.validateStatementType("statementType", statementType);
		if (err != null)
			return err;
		err = JsonApiHelper.validateNotNull("statementDescription", statementDescription);
		if (err != null)
			return err;
		err = JsonApiHelper.validateRight(session, 648);
		if (err != null)
			return err;
		if (statementHelp == null)
			statementHelp = "";
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt agnt]  ", "checking if the statement with description \"" + statementDescription + "\" already exists in the database...");
		// Excluding the statement's own row lets an update keep its current type and description
		// without failing the duplicate check.
		int count = ServiceLocator.getReader().countRowsExcluding(
				"table_statement", "statement_type", statementType,
				"statement_description", statementDescription,
				"statement_id", statementId);
		if (count > 0)
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));

		int statementIdValue = ServiceLocator.getUpdater().updateStatement(statementId, statementType, statementDescription, statementHelp);
		// Here 0 also counts as success, unlike create. The response echoes the requested id, not
		// the returned value.
		if (statementIdValue >= 0)
			return "{\"result\":\"success\",\"id\":" + statementId + "}";
		return JsonApiHelper.errorResponse();
	}

	/**
	 * Delete one or more statements.
	 *
	 * @param session HTTP session
	 * @param statementIdsStr comma separated list of statement ids
	 * @return JSON result payload
	 */
	public static String deleteStatements(HttpSession session, String statementIdsStr) {
		// The string is split on commas first, so the resulting list is what gets validated and
		// passed to the deleter.
		Vector statementsToDelete = CConversionUtils.delimitedStringToStringVector(statementIdsStr, ",");
		String err = JsonApiHelper.validateIntegerList("statementIds", statementsToDelete);
		if (err != null)
			return err;
		err = JsonApiHelper.validateRight(session, 649);
		if (err != null)
			return err;
		int ret = ServiceLocator.getDeleter().deleteStatements(statementsToDelete);
		return JsonApiHelper.resultResponse(ret);
	}

	/**
	 * Assign statements to test case.
	 *
	 * @param session HTTP session
	 * @param testcaseIdStr test case identifier
	 * @param statementIdsStr comma separated list of statement ids
	 * @return JSON result payload
	 */
	public static String assignStatementsToTest(HttpSession session, String testcaseIdStr, String statementIdsStr) {
		Vector statements = CConversionUtils.delimitedStringToStringVector(statementIdsStr, ",");
		String err = JsonApiHelper.validateInt("testId", testcaseIdStr);
		if (err != null)
			return err;
		err = JsonApiHelper.validateIntegerList("statementIds", statements);
		if (err != null)
			return err;
		err = JsonApiHelper.validateRight(session, 604);
		if (err != null)
			return err;
		// Converted to integers only after validateIntegerList has accepted every element.
		Vector intStatements = CConversionUtils.vectorStringToVectorInt(statements);
		// Returns how many statement links were inserted for the test. A result of 0 or less is
		// reported as a failure.
		int count = ServiceLocator.getInserter().removeAndInsertTestStatements(intStatements, testcaseIdStr);
		if (count <= 0)
			return JsonApiHelper.resultResponse(count, "Couldn't assign statements to the test");
		// testcaseIdStr passed validateInt, so it is written unquoted as a JSON number.
		return "{\"result\":\"success\",\"id\":" + testcaseIdStr + ",\"nbStatementsInserted\":" + count + "}";
	}
}
