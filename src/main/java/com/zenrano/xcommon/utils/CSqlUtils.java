package com.zenrano.xcommon.utils;

import com.zenrano.xcommon.CSnmpResultBinding;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds SQL text by placeholder substitution. The batch methods repeat the section between
 * SQL_LOOP_START and SQL_LOOP_STOP once per item and join the entries with the separator. Each
 * batch keeps the text before and after the markers around it and drops the markers themselves. A
 * statement is closed after 200 items, so 450 items give statements of 200, 200 and 50 items. An
 * empty input gives an empty Vector.
 */
public class CSqlUtils {

	public static final short INVALID_SQL_ID = 1;
	/**
	 * Only the first START and the first STOP are used, and the template must contain both with
	 * START first. A missing marker gives index -1, and substring then throws.
	 */
	public static final String SQL_LOOP_START = "#LOOP_START#";
	public static final String SQL_LOOP_STOP = "#LOOP_STOP#";

	/**
	 * It escapes the string passed as input so it cannot contains value with escaped characteres able to destroy SQL query strings.
	 * 
	 * @param str
	 *            The string that needs to be escaped.
	 * @param dbType
	 *            Type of the DBMS.
	 * @return The escaped string.
	 */
	public static String escapeStringForDatabase(String str, short dbType) {

		// Null becomes an empty string, not the SQL NULL keyword.
		if (str == null) {
			return "";
		}

		// Escaping the ' char.
		str = str.replaceAll("'", "''");
		// Escaping the \ char for every db type except type 3.
		if (dbType != 3) {
			// The pattern matches one backslash and the replacement writes two, so a\b becomes
			// a\\b.
			str = str.replaceAll("\\\\", "\\\\\\\\");
		}
		// To remove all invisible characters.
		str = CTextUtils.removeInvisibleCharacters(str);

		return str;
	}

	/**
	 * To compute a the sql statement with replacement.
	 * 
	 * @param sql
	 *            The string SQL statement that needs to be executed.
	 * @param replaces
	 *            The replacements.
	 * @return The string SQL statement ready to be executed.
	 */
	public static String computeStatement(String sql, String[][] replaces) {
		String computedSql = sql;
		for (int i = 0; i < replaces.length; i++) {
			// replaceAll treats $ and \ in a replacement specially, so each value goes through
			// escapeStringforRegex first. The key in replaces[i][0] is itself a regex pattern.
			String value = CTextUtils.escapeStringforRegex(replaces[i][1]);
			// Pairs are applied in array order, so a later pattern can also match text inserted by
			// an earlier value.
			computedSql = computedSql.replaceAll(replaces[i][0], value);
		}
		return computedSql;
	}

	/**
	 * Used to compute a @sql statement with a @ensemble of data which can be used, in string format, in a sql statement.
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param toReplace
	 *            The string that needs to be replaced.
	 * @param ensemble
	 *            The collection from where the information must be set up.
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatement(String sql, String toReplace, Vector ensemble, String separator) {

		Vector statements = new Vector();
		String subSetSql = "";
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);

		StringBuffer buffer = new StringBuffer();
		Enumeration enmsbl = ensemble.elements();
		int nbItems = 0;
		while (enmsbl.hasMoreElements()) {

			// Only the first match of toReplace, read as a regex, is replaced in each entry.
			buffer.append(subSetSql.replaceFirst(toReplace, "" + enmsbl.nextElement()));

			nbItems++;

			// The separator is skipped when a batch is flushed, so no statement starts or ends
			// with one.
			if (nbItems >= 200) {
				statements.add(sql.substring(0, posIndex1) + buffer.toString()
						+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
				buffer = new StringBuffer();
				nbItems = 0;

			} else {
				// A separator is added only when another item follows, so the last entry has none.
				if (enmsbl.hasMoreElements()) {
					buffer.append(separator);
				}
			}
		}
		// Holds the partial last batch. It is skipped when the input was empty or when the count
		// was an exact multiple of 200.
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * Used to compute a @sql statement with a @ensemble of data and can add each element
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param toReplace1
	 *            The string that needs to be replaced.
	 * @param toReplace1bis
	 *            The computed string must be inserted as parameter in the sql final statement.
	 * @param toReplace2
	 *            The string that needs to be replaced.
	 * @param ensemble
	 *            The collection from where the information must be set up.
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatement(String sql, String toReplace1, String toReplace1bis,
			String toReplace2, Vector ensemble, String separator) {
		Vector statements = new Vector();
		String subSetSql = "";
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);

		int autoCounter = 1;
		StringBuffer buffer = new StringBuffer();
		Enumeration enmsbl = ensemble.elements();
		int nbItems = 0;
		while (enmsbl.hasMoreElements()) {

			// toReplace1bis is escaped because it is used as a regex replacement. #auto_counter#
			// starts at 1 and keeps counting across batches, so the third batch begins at 401.
			buffer.append(subSetSql.replaceFirst(toReplace1, CTextUtils.escapeStringforRegex(toReplace1bis))
					.replaceFirst(toReplace2, "" + enmsbl.nextElement()).replaceFirst("#auto_counter#",
							"" + autoCounter));

			nbItems++;
			autoCounter++;

			if (nbItems >= 200) {
				statements.add(sql.substring(0, posIndex1) + buffer.toString()
						+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
				buffer = new StringBuffer();
				nbItems = 0;
			} else {
				if (enmsbl.hasMoreElements()) {
					buffer.append(separator);
				}
			}
		}
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * Used to compute a @sql statement with a @ensemble of data and can add each element
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param toReplace1
	 *            The string that needs to be replaced.
	 * @param ensemble_1
	 *            The collection from where the information must be set up.
	 * @param toReplace2
	 *            The string that needs to be replaced.
	 * @param ensemble_2
	 *            The collection from where the information must be set up.
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatement(String sql, String toReplace1, Vector ensemble_1, String toReplace2,
			Vector ensemble_2, String separator) {
		Vector statements = new Vector();
		String subSetSql = "";
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);

		StringBuffer buffer = new StringBuffer();
		Enumeration enmsbl_out = ensemble_1.elements();
		int nbItems = 0;
		while (enmsbl_out.hasMoreElements()) {
			// Both vectors must hold Integer values. Every pair is emitted, outer then inner, so
			// 10 by 30 items give 300 entries, split into batches of 200 and 100.
			int idx_out = ((Integer) enmsbl_out.nextElement()).intValue();
			Enumeration enmsbl_in = ensemble_2.elements();
			while (enmsbl_in.hasMoreElements()) {
				int idx_in = ((Integer) enmsbl_in.nextElement()).intValue();

				buffer.append(subSetSql.replaceFirst(toReplace1, "" + idx_out).replaceFirst(toReplace2, "" + idx_in));

				nbItems++;

				if (nbItems >= 200) {
					statements.add(sql.substring(0, posIndex1) + buffer.toString()
							+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
					buffer = new StringBuffer();
					nbItems = 0;

				} else {
					// The separator is omitted only after the very last pair. At the end of an
					// inner run it is still needed when outer items remain.
					if (enmsbl_out.hasMoreElements() || enmsbl_in.hasMoreElements()) {
						buffer.append(separator);
					}
				}
			}
		}
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * Used to compute a @sql statement with a @collection of data and can add each element
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param toReplace1
	 *            The string that needs to be replaced, it can be a header.
	 * @param toReplace1bis
	 *            The exact string that needs to be copied as a header.
	 * @param toReplace2
	 *            The string that needs to be replaced.
	 * @param toReplace3
	 *            The string that needs to be replaced.
	 * @param collection
	 *            The Hashtable collection storing mappings.
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatement(String sql, String toReplace1, String toReplace1bis,
			String toReplace2, String toReplace3, Hashtable collection, String separator) {

		Vector statements = new Vector();
		String subSetSql = "";
		// Escaped once here because the same header is inserted as a regex replacement in every
		// entry.
		toReplace1bis = CTextUtils.escapeStringforRegex(toReplace1bis);
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);

		StringBuffer buffer = new StringBuffer();
		// Keys and values must be Integer. Hashtable key order is unspecified, so entries do not
		// follow insertion order.
		Enumeration enmsbl_out = collection.keys();
		int nbItems = 0;
		while (enmsbl_out.hasMoreElements()) {
			int idx_out = ((Integer) enmsbl_out.nextElement()).intValue();
			// idx_out is boxed back to an Integer for the lookup, matching the stored key type.
			int idx_in = ((Integer) collection.get(idx_out)).intValue();

			buffer.append(subSetSql.replaceFirst(toReplace1, toReplace1bis).replaceFirst(toReplace2, "" + idx_out)
					.replaceFirst(toReplace3, "" + idx_in));

			nbItems++;

			if (nbItems >= 200) {
				statements.add(sql.substring(0, posIndex1) + buffer.toString()
						+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
				buffer = new StringBuffer();
				nbItems = 0;
			} else {
				if (enmsbl_out.hasMoreElements()) {
					buffer.append(separator);
				}
			}
		}
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * To compute a @sql statement with a @collection of data whose keys and values are escaped properly to create a rigth SQL string query statement.
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param toReplace2
	 *            The string that needs to be replaced.
	 * @param toReplace3
	 *            The string that needs to be replaced.
	 * @param collection
	 *            The hashtable MAP collection storing mappings.
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @param dbType
	 *            The type of the database server. Used to precise how must be escaped special characters.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatement(String sql, String toReplace2, String toReplace3,
			Hashtable collection, String separator, short dbType) {
		Vector statements = new Vector();
		String subSetSql = "";
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);

		StringBuffer buffer = new StringBuffer();
		Enumeration enmsbl_out = collection.keys();
		int nbItems = 0;
		while (enmsbl_out.hasMoreElements()) {
			// Keys and values must be String here. Each one is escaped for dbType and wrapped in
			// single quotes.
			String idx_out = (String) enmsbl_out.nextElement();
			String idx_in = (String) collection.get(idx_out);

			buffer.append(subSetSql.replaceFirst(toReplace2, "'" + escapeStringForDatabase(idx_out + "", dbType) + "'")
					.replaceFirst(toReplace3, "'" + escapeStringForDatabase(idx_in + "", dbType) + "'"));

			nbItems++;

			if (nbItems >= 200) {
				statements.add(sql.substring(0, posIndex1) + buffer.toString()
						+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
				buffer = new StringBuffer();
				nbItems = 0;

			} else {
				if (enmsbl_out.hasMoreElements()) {
					buffer.append(separator);
				}
			}
		}
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * To compute a @sql statement with a @collection of data with corresponding values of the monitored sensors which are used for integrate in the database.
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param monitorings
	 *            The collection which stored moniroted values.
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @param dbType
	 *            The type of the database server. Used to precise how must be escaped special characters.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatementMonitoring(String sql, List monitorings, String separator, short dbType) {
		Vector statements = new Vector();
		String subSetSql = "";
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);

		StringBuffer buffer = new StringBuffer();

		Iterator iterator = monitorings.iterator();
		int nbItems = 0;
		while (iterator.hasNext()) {
			CSnmpResultBinding monit = (CSnmpResultBinding) iterator.next();
			// The placeholders #class#, #subclass# and #value# are fixed names. The names are
			// quoted, while the value is inserted as unquoted text.
			buffer.append(subSetSql.replaceFirst("#class#", quoteMonitoringName(monit.getClassName(), dbType))
					.replaceFirst("#subclass#", quoteMonitoringName(monit.getSubclassName(), dbType))
					.replaceFirst("#value#", "" + monit.getValue()));

			nbItems++;

			if (nbItems >= 200) {
				statements.add(sql.substring(0, posIndex1) + buffer.toString()
						+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
				buffer = new StringBuffer();
				nbItems = 0;

			} else {
				if (iterator.hasNext()) {
					buffer.append(separator);
				}
			}
		}
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * Quotes a monitored name as a SQL string literal usable as a regex replacement.
	 */
	private static String quoteMonitoringName(String name, short dbType) {
		// Database escaping comes first and regex escaping last, so replaceFirst writes back
		// exactly the database-escaped literal. String.valueOf turns a null name into the text
		// null, which ends up quoted as 'null' rather than SQL NULL.
		return CTextUtils.escapeStringforRegex("'" + escapeStringForDatabase(String.valueOf(name), dbType) + "'");
	}

	/**
	 * To construct the SQL Query STATEMENT. It hepls to compute a complex request which depends on many parameters. Can be used for sessions and agents.
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param toReplace1
	 *            The string that needs to be replaced by toReplace1bis.
	 * @param toReplace1bis
	 *            The value inserted in place of toReplace1.
	 * @param indexToReplace1
	 *            The string that needs to be replaced by the id taken from sessionIds.
	 * @param indexToReplace2
	 *            The string that needs to be replaced by the position of the item, from 0 to its count minus 1.
	 * @param sessionIds
	 *            The collection mapping each id to the number of items to generate for it.
	 * @param toReplace2
	 *            The string that needs to be replaced by the value found in counter.
	 * @param counter
	 *            The collection mapping each id to a short value, 0 when absent.
	 * @param toReplace3
	 *            The string that needs to be replaced by the stamp.
	 * @param forAgent
	 *            Is it focused on an agent or on a session. The stamp is "1" if true, otherwise "0".
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatementToAffectSessionAgents(String sql, String toReplace1,
			String toReplace1bis, String indexToReplace1, String indexToReplace2, Hashtable sessionIds,
			String toReplace2, Hashtable counter, String toReplace3, boolean forAgent, String separator) {

		Vector statements = new Vector();
		String subSetSql = "";
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);
		int subCpt = 0;
		String stamp = ((forAgent) ? "1" : "0");
		String rep1bis = toReplace1bis;
		int besoins = 0;

		StringBuffer buffer = new StringBuffer();
		Enumeration enmsbl_out = sessionIds.keys();
		int nbItems = 0;
		while (enmsbl_out.hasMoreElements()) {
			// Each id expands into as many entries as its count in sessionIds, with positions 0 to
			// count minus 1. An id with count 0 adds no entries.
			int idx_out = ((Integer) enmsbl_out.nextElement()).intValue();
			besoins = ((Integer) sessionIds.get(idx_out)).intValue();
			rep1bis = toReplace1bis;
			// counter is keyed by Integer and must hold Short values. An id without an entry uses
			// 0.
			if (counter.get(Integer.valueOf(idx_out)) != null) {
				subCpt = ((Short) counter.get(Integer.valueOf(idx_out))).shortValue();
			} else {
				subCpt = 0;
			}

			for (int subPos = 0; subPos < besoins; subPos++) {

				buffer.append(subSetSql.replaceFirst(toReplace1, rep1bis).replaceFirst(indexToReplace1, "" + idx_out)
						.replaceFirst(indexToReplace2, "" + subPos)
						.replaceFirst(toReplace2, "" + subCpt)
						.replaceFirst(toReplace3, stamp));

				// Separates entries of the same id. The separator between ids is added below.
				if (subPos < (besoins - 1)) {
					buffer.append(separator);
				}
			}

			// nbItems counts ids, not entries, so one statement can hold 200 ids of 3 entries
			// each, that is 600 entries.
			nbItems++;

			if (nbItems >= 200) {
				statements.add(sql.substring(0, posIndex1) + buffer.toString()
						+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
				buffer = new StringBuffer();
				nbItems = 0;

			} else {
				if (enmsbl_out.hasMoreElements()) {
					buffer.append(separator);
				}
			}
		}
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * To construct the SQL Query STATEMENT. It hepls to compute a complex request which depends on many parameters.
	 * 
	 * @param sql
	 *            String statement which is used for the final computing.
	 * @param toReplace1
	 *            The string that needs to be replaced by toReplace1bis.
	 * @param toReplace1bis
	 *            The value inserted in place of toReplace1.
	 * @param indexToReplace1
	 *            The string that needs to be replaced by the id taken from sessionIds.
	 * @param indexToReplace2
	 *            The string that needs to be replaced by the value mapped to the id in sessionIds.
	 * @param sessionIds
	 *            The collection mapping each id to an integer value.
	 * @param toReplace2
	 *            The string that needs to be replaced by the value found in counter.
	 * @param counter
	 *            The collection mapping each id to a short value.
	 * @param toReplace3
	 *            The string that needs to be replaced by the stamp.
	 * @param forAgent
	 *            Is it focused on an agent or on a session. The stamp is "1" if true, otherwise "0".
	 * @param separator
	 *            The sequence of characteres that separates each elment to be added.
	 * @return One or more sql statements ready to be executed.
	 */
	public static Vector computeMultipleStatementToAffectScheduleAgents(String sql, String toReplace1,
			String toReplace1bis, String indexToReplace1, String indexToReplace2, Hashtable sessionIds,
			String toReplace2, Hashtable counter, String toReplace3, boolean forAgent, String separator) {
		Vector statements = new Vector();
		String subSetSql = "";
		subSetSql = CTextUtils.searchFirstInString(sql, SQL_LOOP_START, SQL_LOOP_STOP);
		int posIndex1 = sql.indexOf(SQL_LOOP_START);
		int posIndex2 = sql.indexOf(SQL_LOOP_STOP);
		short subCpt = 0;
		String stamp = ((forAgent) ? "1" : "0");
		String rep1bis = null;
		int besoins = 0;

		StringBuffer buffer = new StringBuffer();
		Enumeration enmsbl_out = sessionIds.keys();
		int nbItems = 0;
		while (enmsbl_out.hasMoreElements()) {
			int idx_out = ((Integer) enmsbl_out.nextElement()).intValue();
			// One entry per id. The count itself is inserted rather than expanded into positions.
			besoins = ((Integer) sessionIds.get(idx_out)).intValue();
			rep1bis = toReplace1bis;
			// Unlike the session variant, counter must hold a Short for every id. A missing entry
			// throws NullPointerException on unboxing.
			subCpt = ((Short) counter.get(idx_out)).shortValue();

			buffer.append(subSetSql.replaceFirst(toReplace1, rep1bis).replaceFirst(indexToReplace1, "" + idx_out)
					.replaceFirst(indexToReplace2, "" + besoins)
					.replaceFirst(toReplace2, "" + subCpt)
					.replaceFirst(toReplace3, stamp));

			nbItems++;

			if (nbItems >= 200) {
				statements.add(sql.substring(0, posIndex1) + buffer.toString()
						+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
				buffer = new StringBuffer();
				nbItems = 0;

			} else {
				if (enmsbl_out.hasMoreElements()) {
					buffer.append(separator);
				}
			}
		}
		if (buffer.toString().length() > 0) {
			statements.add(sql.substring(0, posIndex1) + buffer.toString()
					+ sql.substring(posIndex2 + SQL_LOOP_STOP.length(), sql.length()));
		}

		return statements;
	}

	/**
	 * To format a date time string as a SQL date expression for the given DBMS type.
	 * 
	 * @param dateFormat
	 *            The date time string.
	 * @param dbType
	 *            The DBMS type.
	 * @return The SQL date expression, NULL if the input is empty, or the input itself for an unknown DBMS type.
	 */
	public static String dateTime(String dateFormat, short dbType) {

		// Null, blank, or the text NULL in any case gives the unquoted SQL keyword NULL.
		if (dateFormat == null || dateFormat.trim().length() == 0 || dateFormat.equalsIgnoreCase("NULL")) {
			return "NULL";
		}

		// Every T becomes a space. The text is then cut to 19 characters, the length of yyyy-mm-dd
		// hh:mm:ss, which drops fractions and zone offsets.
		String lastAccessDb = dateFormat.replaceAll("T", " ");
		if (lastAccessDb.length() > 19) {
			lastAccessDb = lastAccessDb.substring(0, 19);
		}
		// Any text of 10 characters or fewer is treated as a date alone and gets one second past
		// midnight appended.
		if (lastAccessDb.length() <= 10) {
			lastAccessDb += " 00:00:01";
		}

		if (dbType == 1 || dbType == 4) {
			return "'" + lastAccessDb + "'";
		} else if (dbType == 3) {
			// Only the dashes are removed, so yyyy-mm-dd hh:mm:ss becomes yyyymmdd hh:mm:ss.
			lastAccessDb = lastAccessDb.replaceAll("-", "");
			return "'" + lastAccessDb + "'";
		} else if (dbType == 2) {
			// The format mask matches the 19-character layout produced above.
			return "TO_DATE('" + lastAccessDb + "', 'yyyy-mm-dd hh24:mi:ss')";
		}

		// An unknown dbType returns the original input unquoted, not the normalized text.
		return dateFormat;
	}

	/**
	 * A method to verify if the query is authorized or not by the program. It also controls if the user is not using others commands or languages different with sql.
	 * 
	 * @param query
	 *            The string query that needs to be checked for rights operations.
	 * @return true if the query is authorized, otherwise false.
	 */
	public static boolean isAuthorizedUserSqlQuery(String query) {

		// Each whitespace character becomes one space, so a keyword followed by a tab or newline
		// is caught by the checks that expect a trailing space.
		query = query.trim().replaceAll("\\s", " ");

		// Checks run in this order, and the first match logs its keyword and returns false.
		// Matching is on substrings of the upper-cased text, so a column named last_update
		// followed by a space is rejected for UPDATE.
		if (query.toUpperCase().indexOf("DELETE ") >= 0) {
			System.out.println("Error: DELETE");
			return false;
		} else if (query.toUpperCase().indexOf("DROP ") >= 0) {
			System.out.println("Error: DROP");
			return false;
		} else if (query.toUpperCase().indexOf("INSERT ") >= 0) {
			System.out.println("Error: INSERT");
			return false;
		} else if (query.toUpperCase().indexOf("CREATE ") >= 0) {
			System.out.println("Error: CREATE");
			return false;
		} else if (query.toUpperCase().indexOf("UPDATE ") >= 0) {
			System.out.println("Error: UPDATE");
			return false;
		} else if (query.toUpperCase().indexOf("TRUNCATE ") >= 0) {
			System.out.println("Error: TRUNCATE");
			return false;
		} else if (query.toUpperCase().indexOf("ALTER ") >= 0) {
			System.out.println("Error: ALTER");
			return false;
		} else if (query.toUpperCase().indexOf("RECURSIVE ") >= 0) {
			System.out.println("Error: RECURSIVE");
			return false;
		} else if (query.toUpperCase().indexOf("WITH ") >= 0) {
			System.out.println("Error: WITH");
			return false;
		} else if (query.toUpperCase().indexOf("BEGIN ") >= 0) {
			System.out.println("Error: BEGIN");
			return false;
		} else if (query.toUpperCase().indexOf("BREAK ") >= 0) {
			System.out.println("Error: BREAK");
			return false;
		} else if (query.toUpperCase().indexOf("CHECKPOINT ") >= 0) {
			System.out.println("Error: CHECKPOINT");
			return false;
		} else if (query.toUpperCase().indexOf("COMMIT ") >= 0) {
			System.out.println("Error: COMMIT");
			return false;
		} else if (query.toUpperCase().indexOf("CURSOR ") >= 0) {
			System.out.println("Error: CURSOR");
			return false;
		} else if (query.toUpperCase().indexOf("DBCC ") >= 0) {
			System.out.println("Error: DBCC");
			return false;
		} else if (query.toUpperCase().indexOf("DENY ") >= 0) {
			System.out.println("Error: DENY");
			return false;
		} else if (query.toUpperCase().indexOf("EXEC ") >= 0) {
			System.out.println("Error: EXEC");
			return false;
		} else if (query.toUpperCase().indexOf("EXECUTE ") >= 0) {
			System.out.println("Error: EXECUTE");
			return false;
		} else if (query.toUpperCase().indexOf("GO ") >= 0) {
			System.out.println("Error: GO");
			return false;
		} else if (query.toUpperCase().indexOf("GRANT ") >= 0) {
			System.out.println("Error: GRANT");
			return false;
		} else if (query.toUpperCase().indexOf("OPENDATASOURCE ") >= 0) {
			System.out.println("Error: OPENDATASOURCE");
			return false;
		} else if (query.toUpperCase().indexOf("OPENQUERY ") >= 0) {
			System.out.println("Error: OPENQUERY");
			return false;
		} else if (query.toUpperCase().indexOf("OPENROWSET ") >= 0) {
			System.out.println("Error: OPENROWSET");
			return false;
		} else if (query.toUpperCase().indexOf("SHUTDOWN ") >= 0) {
			System.out.println("Error: SHUTDOWN");
			return false;
		} else if (query.toUpperCase().indexOf("SP_ ") >= 0) {
			System.out.println("Error: SP_");
			return false;
		} else if (query.toUpperCase().indexOf("XP_ ") >= 0) {
			System.out.println("Error: XP_");
			return false;
		} else if (query.toUpperCase().indexOf("TRAN ") >= 0) {
			System.out.println("Error: TRAN");
			return false;
		} else if (query.toUpperCase().indexOf("TRANSACTION ") >= 0) {
			System.out.println("Error: TRANSACTION");
			return false;
		} else if (query.toUpperCase().indexOf("WHILE ") >= 0) {
			System.out.println("Error: WHILE");
			return false;
		} else if (query.indexOf("; ") >= 0) {
			System.out.println("Error: ;");
			return false;
		} else if (query.indexOf("\u2014 ") >= 0) {
			System.out.println("Error: \u2014");
			return false;
		}

		return true;
	}
}
