/*
 * Builds SQL condition fragments for record filters and appends them to a caller's StringBuffer.
 * It also parses a textual filter expression and builds the Swing panel that holds custom-field
 * filter controls. Each append method writes text that begins with "AND", so the fragment can
 * follow a condition already in the buffer. createCustomFieldPanel fills filtersList and
 * selectionItemsTable, which appendCustomFieldSelectionDataFilter reads later through each
 * checkbox's isSelected state and its form field value. Risk limits, localization, the active tab
 * index and the scale factor come from static AppContext state, so the generated text depends on
 * that state at the moment of the call.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CCustomFieldIdTypeOperatorAndValueDescriptor;
import com.zenrano.xcommon.type.descriptor.CCustomFieldValueDescriptor;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields and every method is static, so its only state is the arguments and the AppContext
 * values read during each call.
 */
public class FilterParser{

	/**
	 * Appends "AND field IN ('v1', 'v2')\n" using each element's string form in single quotes. For
	 * example, field "status" with values [1, 3] gives "AND status IN ('1', '3')\n". An empty
	 * vector appends nothing, so no empty "IN ()" is ever produced.
	 */
	public static void appendInClause(StringBuffer clause, String field, Vector valuesList){
		boolean first = true;
		boolean valid = false; //write the closing parenthesys ')' iff selected list is not empty
		for (int i = 0; i < valuesList.size(); i++){
			Object childValue = valuesList.get(i);

			if (first == true){
				// Only the first element opens the IN list; later elements add just ", 'v'", and
				// the list is closed after the loop.
				clause.append((new StringBuilder("AND ")).append(field).append(" IN ('").append(childValue).append("'").toString());
				first = false; // write for the first time the selected field
				valid = true;
			}
			else
				clause.append((new StringBuilder(", '")).append(childValue).append("'").toString());
		}

		if (valid == true){
			clause.append(")\n");
		}
	}

	/**
	 * Turns localized risk-level labels into risk ranges that are OR-ed inside one " AND ( ... )"
	 * group. Each element is cast to String and compared case-insensitively with the terms from
	 * selectedLocalization. With limits moderate=200, high=300 and maximum=400, the values [High,
	 * Minimum] give " AND ((risk>=300 AND risk<400) OR (risk>=100 AND risk<200) )\n". An empty
	 * vector appends nothing.
	 */
	public static void appendRiskLevelClauseByLocalization(StringBuffer clause, Vector valuesList, CLocalization selectedLocalization){
		boolean first = true;
		boolean valid = false; //write the closing parenthesys ')' iff selected list is not empty
		for (int i = 0; i < valuesList.size(); i++){
			if (first == true){
				clause.append(" AND (");
				// Maximum risk level
				if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.Maximum_risk"))) ){
					// Ranges are half-open: the lower bound is inclusive and the upper bound
					// exclusive, so adjacent levels never overlap at a limit value.
					clause.append("(risk>=" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
				}
				// High risk level
				else if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.High_risk"))) ){
					clause.append("(risk>=" + AppContext.applicationConfigBackup.getRiskLimitHigh() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
				}
				// Moderate risk level
				else if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.Moderate_risk"))) ){
					clause.append("(risk>=" + AppContext.applicationConfigBackup.getRiskLimitModerate() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitHigh() + ") ");
				}
				else if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.Minimum_risk"))) ){
					// The minimum level always starts at the fixed value 100, not at a configured
					// limit.
					clause.append("(risk>=100 AND risk<" + AppContext.applicationConfigBackup.getRiskLimitModerate() + ") ");
				}
				// any other level: risk below 100
				else{
					// Any text that matches none of the four labels selects risk below 100.
					clause.append("(risk<100) ");
				}
				first = false; // write for the first time the selected field
				valid = true;
			}
			else{
				// Maximum risk level
				if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.Maximum_risk"))) ){
					// Later elements use the same mapping with an "OR" prefix, so these branches
					// must stay in step with the first-element branches above.
					clause.append("OR (risk>=" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
				}
				// High risk level
				else if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.High_risk"))) ){
					clause.append("OR (risk>=" + AppContext.applicationConfigBackup.getRiskLimitHigh() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
				}
				// Moderate risk level
				else if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.Moderate_risk"))) ){
					clause.append("OR (risk>=" + AppContext.applicationConfigBackup.getRiskLimitModerate() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitHigh() + ") ");
				}
				else if ( (((String)valuesList.get(i)).equalsIgnoreCase(selectedLocalization.getTerm("label.Minimum_risk"))) ){
					clause.append("OR (risk>=100 AND risk<" + AppContext.applicationConfigBackup.getRiskLimitModerate() + ") ");
				}
				// any other level: risk below 100
				else{
					clause.append("OR (risk<100) ");
				}
			}
		}

		if (valid == true){
			clause.append(")\n");
		}
	}

	/**
	 * Writes one string comparison for the EQUALS, DIFFERS or CONTAINS operator, matched
	 * case-insensitively. The value loses one leading and one trailing apostrophe and is then
	 * passed through CTextUtils.escapeStringForDatabase. For example, field "name", EQUALS and
	 * "'abc'" give "AND name='abc'\n". Any other operator prints a message to standard output and
	 * appends nothing.
	 */
	public static void appendStringCondition(StringBuffer filterExpression, String fieldName, String operatorName, String fieldValue){
		if (operatorName.equalsIgnoreCase("EQUALS")){
			// The regex removes only a single apostrophe at each end, so "''x''" becomes "'x'"
			// before escaping.
			String databaseString = fieldValue.replaceAll("^'|'$", "");
			filterExpression.append("AND " + fieldName + "='" + CTextUtils.escapeStringForDatabase(databaseString) + "'\n");
		}
		else if (operatorName.equalsIgnoreCase("DIFFERS")){
			String databaseString = fieldValue.replaceAll("^'|'$", "");
			filterExpression.append("AND " + fieldName + "!='" + CTextUtils.escapeStringForDatabase(databaseString) + "'\n");
		}
		else if (operatorName.equalsIgnoreCase("CONTAINS")){
			// Remove first and last apostrophe to have a valid database sintax for the filter
			String databaseString = fieldValue.replaceAll("^'|'$", "");
			// Adds % on both sides, so the match is a substring match anywhere in the column.
			filterExpression.append("AND " + fieldName + " LIKE '%" + CTextUtils.escapeStringForDatabase(databaseString) + "%'\n");
		}
		else{
			System.out.println("Error: incompatible operator for string properties: " + operatorName);
		}
	}

	/**
	 * Writes one numeric comparison with no quoting. For example, field "count", GREATER and 5
	 * give "AND count>5\n". An unknown operator prints a message and appends nothing.
	 */
	public static void appendIntegerCondition(StringBuffer filterExpression, String fieldName, String operatorName, int fieldValue){
		if (operatorName.equalsIgnoreCase("EQUALS")){
			filterExpression.append("AND " + fieldName + "=" + fieldValue + "\n");
		}
		else if (operatorName.equalsIgnoreCase("DIFFERS")){
			filterExpression.append("AND " + fieldName + "!=" + fieldValue + "\n");
		}
		else if (operatorName.equalsIgnoreCase("GREATER")){
			filterExpression.append("AND " + fieldName + ">" + fieldValue + "\n");
		}
		else if (operatorName.equalsIgnoreCase("LOWER")){
			filterExpression.append("AND " + fieldName + "<" + fieldValue + "\n");
		}
		else{
			System.out.println("Error: incompatible operator for integer property: " + operatorName);
		}
	}


	// sample of valid dates: 1994-11-21,    1995-09-12 12:30:00
	public static void appendDateCondition(StringBuffer filterExpression, String fieldName, String operatorName, String fieldValue){
		// EQUALS expects a date without a time, because it adds 00:00:00 and 23:59:59 and matches
		// the whole day with inclusive bounds. Each timestamp goes through CSqlUtils.dateTime
		// together with AppContext.activeTabIndex.
		if (operatorName.equalsIgnoreCase("EQUALS")){
			filterExpression.append("AND " + fieldName + ">=" + CSqlUtils.dateTime(fieldValue + " 00:00:00", AppContext.activeTabIndex) + "\n");
			filterExpression.append("AND " + fieldName + "<=" + CSqlUtils.dateTime(fieldValue + " 23:59:59", AppContext.activeTabIndex) + "\n");
		}
		else if (operatorName.equalsIgnoreCase("DIFFERS")){
			//Example:   end<1995-09-12 00:00:00 OR end>1995-09-12 23:59:59
			filterExpression.append("AND (" + fieldName + "<" + CSqlUtils.dateTime(fieldValue + " 00:00:00", AppContext.activeTabIndex) + "\n");
			// The two DIFFERS tests sit inside one parenthesised group, so the OR cannot combine
			// with the surrounding AND conditions.
			filterExpression.append("OR " + fieldName + ">" + CSqlUtils.dateTime(fieldValue + " 23:59:59", AppContext.activeTabIndex) + ")\n");
		}
		else if (operatorName.equalsIgnoreCase("GREATER")){
			// GREATER and LOWER pass the value through unchanged and compare strictly, so a
			// date-only value is compared as given.
			filterExpression.append("AND " + fieldName + ">" + CSqlUtils.dateTime(fieldValue, AppContext.activeTabIndex) + "\n");
		}
		else if (operatorName.equalsIgnoreCase("LOWER")){
			filterExpression.append("AND " + fieldName + "<" + CSqlUtils.dateTime(fieldValue, AppContext.activeTabIndex) + "\n");
		}
		else if (operatorName.equalsIgnoreCase("BETWEEN")){
			// BETWEEN splits the value on commas; the first piece is the start and the second the
			// end, and any further pieces are ignored. With no comma, the single value serves as
			// both bounds. Both bounds are exclusive and are grouped in parentheses.
			String []dateArray = fieldValue.split(",");
			String endDate = (dateArray.length > 1) ? dateArray[1] : dateArray[0];
			filterExpression.append("AND (" + fieldName + ">" + CSqlUtils.dateTime(dateArray[0], AppContext.activeTabIndex) + "\n");
			filterExpression.append("AND " + fieldName + "<" + CSqlUtils.dateTime(endDate, AppContext.activeTabIndex) + ")\n");
		}
		else{
			System.out.println("Error: incompatible operator for string properties: " + operatorName);
		}
	}


	/**
	 * Keeps rows whose defect id appears in a subquery on table_def_int_sut, limited to the given
	 * type and any of the selected ids. Each element must be an Integer. For type 2 and ids [4,
	 * 7], the result ends in "WHERE table_def_int_sut.type=2\n   AND table_def_int_sut.sut_id IN
	 * ('4', '7'))\n". An empty vector appends nothing.
	 */
	public static void appendDefectSutCondition(StringBuffer filterExpression, short defectType, Vector selectedSUT){
		boolean first = true;
		boolean valid = false; //write the closing parenthesys ')' iff selected list is not empty
		for (int i = 0; i < selectedSUT.size(); i++){
			int sutId = ((Integer)selectedSUT.get(i)).intValue();

			if (first == true){
				filterExpression.append("AND table_def_int.defect_id IN (\n");
				filterExpression.append("   SELECT table_def_int_sut.defect_id\n");
				filterExpression.append("   FROM table_def_int_sut\n");
				filterExpression.append("   WHERE table_def_int_sut.type=" + defectType + "\n");
				filterExpression.append("   AND table_def_int_sut.sut_id IN ('" + sutId + "'");
				first = false; // write for the first time the selected field
				valid = true;
			}
			else
				filterExpression.append(", '" + sutId + "'");
		}

		if (valid == true){
			// Two parentheses close both the inner sut_id list and the outer defect_id subquery.
			filterExpression.append("))\n");
		}
	}

	/**
	 * Passes a null reusable flag, so no reusable condition is written.
	 */
	public static void appendCustomFieldFilter(StringBuffer filterExpression, Vector selectedCFValues, short fieldType, String tableName){
		appendCustomFieldDataFilter(filterExpression, selectedCFValues, fieldType, tableName, null);
	}

	/**
	 * Works in two passes over the descriptors, using only those whose type equals fieldType. The
	 * first pass joins their ids into a comma list. The second opens a single subquery grouped by
	 * source_id and adds one HAVING term per descriptor. The terms are joined with AND, so a
	 * source_id passes only if every selected field matches its own condition. A descriptor with a
	 * bad operator or value is skipped after a printed message, but its id stays in the WHERE IN
	 * list.
	 */
	public static void appendCustomFieldDataFilter(StringBuffer filterExpression, Vector selectedCFValues, short fieldType, String tableName, Boolean reusable){
		String customFieldTypeString = ErrorHandler2.getTypeName(fieldType);
		boolean firstRow = true;
		boolean firstId = true;
		boolean appendIdList = false;
		boolean error = false;

		// Holds the comma-separated ids of matching descriptors, for example "3,8,12", used in the
		// subquery's WHERE clause.
		StringBuffer cfIdList = new StringBuffer();
		for (Enumeration e = selectedCFValues.elements() ; e.hasMoreElements() ;){
			CCustomFieldIdTypeOperatorAndValueDescriptor descriptor = (CCustomFieldIdTypeOperatorAndValueDescriptor)e.nextElement();

			if (descriptor.type == fieldType){
				if (firstId == true){
					cfIdList.append(descriptor.id);
					firstId = false;
				}
				else{
					cfIdList.append("," + descriptor.id);
				}
			}
		}

		// Check first if any selected CF of that type
		if (firstId == true){
			// With no matching descriptor the method writes nothing at all, which avoids an empty
			// "IN ()" and an unclosed subquery.
			return;
		}

		// in order to parse all selected cf of a given fieldType, we
		// need to evaluate all of them in this 'for' cycle
		for (Enumeration e = selectedCFValues.elements() ; e.hasMoreElements() ;){
			CCustomFieldIdTypeOperatorAndValueDescriptor descriptor = (CCustomFieldIdTypeOperatorAndValueDescriptor)e.nextElement();

			if (descriptor.type == fieldType){
				// The flag is reset for each descriptor, so one failure drops only that field's
				// term and not the ones after it.
				error = false;
				if (appendIdList == false){
					// The subquery header is written once, before the first matching descriptor,
					// and appendIdList prevents it from being written again.
					filterExpression.append("AND table_" + tableName + "_data.data_id IN ( \n");
					filterExpression.append("   SELECT source_id \n");
					filterExpression.append("   FROM table_cust_" + customFieldTypeString + "_value \n");
					filterExpression.append("   WHERE cust_" + customFieldTypeString + "_id IN (" + cfIdList + ") \n");
					filterExpression.append("   GROUP BY source_id \n");
					appendIdList = true;
				}
				int customFieldId = descriptor.id;
				String operatorName = descriptor.operator;
				String fieldValue = descriptor.value;
				String conditionalOperatorValue = "";

				// The switch uses fieldType; this equals descriptor.type here because of the check
				// above.
				switch (fieldType){
				case 1:
					if (operatorName.equalsIgnoreCase("EQUALS")){
						// An empty value compares against '' instead of writing an escaped empty
						// string.
						conditionalOperatorValue = (fieldValue.length() > 0) ? "='" + CTextUtils.escapeStringForDatabase(fieldValue) + "'" : "=''";
					}
					else if (operatorName.equalsIgnoreCase("DIFFERS")){
						conditionalOperatorValue = (fieldValue.length() > 0) ? "!='" + CTextUtils.escapeStringForDatabase(fieldValue) + "'" : "!=''";
					}
					else if (operatorName.equalsIgnoreCase("CONTAINS")){
						// CONTAINS with an empty value turns into an equality test with '', not
						// LIKE '%%'.
						conditionalOperatorValue = (fieldValue.length() > 0) ? " LIKE '%" + CTextUtils.escapeStringForDatabase(fieldValue) + "%'" : "=''";
					}
					else {
						System.out.println("Error: incompatible operator for string or html custom field: " + operatorName);
						error = true;
					}
					break;
				case 2:
					// An empty value counts as 0. Any other value is trimmed and normalised by
					// parseIntegerValue, so " 042 " becomes "42". Text that does not parse gives
					// null and the field is skipped.
					String integerValue = (fieldValue.length() > 0) ? parseIntegerValue(fieldValue) : "0";
					if (integerValue == null){
						System.out.println("Error: invalid value for integer custom field: " + fieldValue);
						error = true;
					}
					else if (operatorName.equalsIgnoreCase("EQUALS")){
						conditionalOperatorValue = "=" + integerValue;
					}
					else if (operatorName.equalsIgnoreCase("DIFFERS")){
						conditionalOperatorValue = "!=" + integerValue;
					}
					else if (operatorName.equalsIgnoreCase("GREATER")){
						conditionalOperatorValue = ">" + integerValue;
					}
					else if (operatorName.equalsIgnoreCase("LOWER")){
						conditionalOperatorValue = "<" + integerValue;
					}
					else {
						System.out.println("Error: incompatible operator for integer custom field: " + operatorName);
						error = true;
					}
					break;
				case 3:
					if (operatorName.equalsIgnoreCase("EQUALS")){
						if (fieldValue.length() > 0){
							// "0" and "1" are used as they are, "true" in any case maps to 1, and
							// any other text, including an empty string, maps to 0.
							if (fieldValue.equals("0") || fieldValue.equals("1")){
								conditionalOperatorValue = "=" + fieldValue;
							}
							else if (fieldValue.equalsIgnoreCase("true"))
								conditionalOperatorValue = "=1";
							else
								conditionalOperatorValue = "=0";
						}
						else
							conditionalOperatorValue = "=0";
					}
					else {
						System.out.println("Error: incompatible operator for boolean custom field: " + operatorName);
						error = true;
					}
					break;
				case 4:
					// This type accepts only CONTAINS; the empty-value handling is the same as for
					// CONTAINS above.
					if (operatorName.equalsIgnoreCase("CONTAINS")){
						conditionalOperatorValue = (fieldValue.length() > 0) ? " LIKE '%" + CTextUtils.escapeStringForDatabase(fieldValue) + "%'" : "=''";
					}
					else {
						System.out.println("Error: incompatible operator for string or html custom field: " + operatorName);
						error = true;
					}
					break;
				case 5:
					if (operatorName.equalsIgnoreCase("IN")){
						if (fieldValue.length() == 0){
							conditionalOperatorValue = "=''";
						}
						else{
							String []stringArray = fieldValue.split(",");
							conditionalOperatorValue = " LIKE '%" + CTextUtils.escapeStringForDatabase(stringArray[0]) + "%'";

							if (stringArray.length > 1){
								for (int i = 1; i < stringArray.length; i++){
									conditionalOperatorValue += " OR value LIKE '%" + CTextUtils.escapeStringForDatabase(stringArray[i]) + "%'";
								}
							}
						}
					}
					else {
						System.out.println("Error: incompatible operator for string_choice custom field: " + operatorName);
						error = true;
					}
					break;
				default:
					break;
				}

				if (error == false){
					if (firstRow == true){
						// MAX(CASE ... THEN 1 END) = 1 holds when at least one row in the source's
						// group has this field id and meets the condition. For id 12 and EQUALS
						// "x", the text is "MAX(CASE WHEN cust_<type>_id=12 AND (value='x') THEN 1
						// END) = 1". The parentheses around value keep the OR list of choices
						// inside the CASE test.
						filterExpression.append("   HAVING MAX(CASE WHEN cust_" + customFieldTypeString + "_id=" + customFieldId + " AND (value" + conditionalOperatorValue + ") THEN 1 END) = 1 \n");
						firstRow = false;
					}
					else{
						// Later fields continue the HAVING clause with AND, so all selected fields
						// must match.
						filterExpression.append("   " + "AND MAX(CASE WHEN cust_" + customFieldTypeString + "_id=" + customFieldId + " AND (value" + conditionalOperatorValue + ") THEN 1 END) = 1 \n");
					}
				}
			}
		}

		if (reusable != null){
			// The reusable test is written after the HAVING terms and inside the subquery, as "AND
			// reusable=1" or "AND reusable=0".
			filterExpression.append("   AND reusable=" + ((reusable.booleanValue() == true) ? "1" : "0") + " \n");
		}

		// This is true whenever the early return was not taken, so it closes the subquery that was
		// opened.
		if (appendIdList == true)
			filterExpression.append(") \n");
	}



	/**
	 * Uses the same two-pass scheme as appendCustomFieldDataFilter, but over the test attribute
	 * tables keyed by tt.test_id. The switch handles only types 1 to 3, and there is no reusable
	 * option. The condition is added directly after the column name with no parentheses, which
	 * suits the single comparison each handled case produces.
	 */
	public static void appendTestAttributeFilter(StringBuffer filterExpression, Vector selectedCFValues, short fieldType, String tableName){
		String customFieldTypeString = ErrorHandler2.getTypeName(fieldType);
		boolean firstRow = true;
		boolean firstId = true;
		boolean appendIdList = false;
		boolean error = false;

		StringBuffer cfIdList = new StringBuffer();
		for (Enumeration e = selectedCFValues.elements() ; e.hasMoreElements() ;){
			CCustomFieldIdTypeOperatorAndValueDescriptor descriptor = (CCustomFieldIdTypeOperatorAndValueDescriptor)e.nextElement();

			if (descriptor.type == fieldType){
				if (firstId == true){
					cfIdList.append(descriptor.id);
					firstId = false;
				}
				else{
					cfIdList.append("," + descriptor.id);
				}
			}
		}

		// Check first if any selected CF of that type
		if (firstId == true){
			// Writes nothing when no descriptor of this type exists, so no empty IN list is
			// produced.
			return;
		}

		// in order to parse all selected cf of a given fieldType, we
		// need to evaluate all of them in this 'for' cycle
		for (Enumeration e = selectedCFValues.elements() ; e.hasMoreElements() ;){
			CCustomFieldIdTypeOperatorAndValueDescriptor descriptor = (CCustomFieldIdTypeOperatorAndValueDescriptor)e.nextElement();

			if (descriptor.type == fieldType){
				// The flag is reset for each descriptor, so a bad operator or value skips only
				// that attribute's term.
				error = false;
				if (appendIdList == false){
					filterExpression.append("AND tt.test_id IN ( \n");
					filterExpression.append("   SELECT test_id \n");
					filterExpression.append("   FROM table_test_attr_" + customFieldTypeString + " \n");
					filterExpression.append("   WHERE attr_" + customFieldTypeString + "_id IN (" + cfIdList + ") \n");
					filterExpression.append("   GROUP BY test_id \n");
					appendIdList = true;
				}
				int customFieldId = descriptor.id;
				String operatorName = descriptor.operator;
				String fieldValue = descriptor.value;
				String conditionalOperatorValue = "";

				switch (fieldType){
				case 1:
					if (operatorName.equalsIgnoreCase("EQUALS")){
						conditionalOperatorValue = (fieldValue.length() > 0) ? "='" + CTextUtils.escapeStringForDatabase(fieldValue) + "'" : "=''";
					}
					else if (operatorName.equalsIgnoreCase("DIFFERS")){
						conditionalOperatorValue = (fieldValue.length() > 0) ? "!='" + CTextUtils.escapeStringForDatabase(fieldValue) + "'" : "!=''";
					}
					else if (operatorName.equalsIgnoreCase("CONTAINS")){
						conditionalOperatorValue = (fieldValue.length() > 0) ? " LIKE '%" + CTextUtils.escapeStringForDatabase(fieldValue) + "%'" : "=''";
					}
					else {
						System.out.println("Error: incompatible operator for string or html custom field: " + operatorName);
						error = true;
					}
					break;
				case 2:
					String integerValue = (fieldValue.length() > 0) ? parseIntegerValue(fieldValue) : "0";
					if (integerValue == null){
						System.out.println("Error: invalid value for integer custom field: " + fieldValue);
						error = true;
					}
					else if (operatorName.equalsIgnoreCase("EQUALS")){
						conditionalOperatorValue = "=" + integerValue;
					}
					else if (operatorName.equalsIgnoreCase("DIFFERS")){
						conditionalOperatorValue = "!=" + integerValue;
					}
					else if (operatorName.equalsIgnoreCase("GREATER")){
						conditionalOperatorValue = ">" + integerValue;
					}
					else if (operatorName.equalsIgnoreCase("LOWER")){
						conditionalOperatorValue = "<" + integerValue;
					}
					else {
						System.out.println("Error: incompatible operator for integer custom field: " + operatorName);
						error = true;
					}
					break;
				case 3:
					if (operatorName.equalsIgnoreCase("EQUALS")){
						if (fieldValue.length() > 0){
							if (fieldValue.equals("0") || fieldValue.equals("1")){
								conditionalOperatorValue = "=" + fieldValue;
							}
							else if (fieldValue.equalsIgnoreCase("true"))
								conditionalOperatorValue = "=1";
							else
								conditionalOperatorValue = "=0";
						}
						else
							conditionalOperatorValue = "=0";
					}
					else {
						System.out.println("Error: incompatible operator for boolean custom field: " + operatorName);
						error = true;
					}
					break;
				default:
					break;
				}

				if (error == false){
					if (firstRow == true){
						// The column name is built from the type string, for example
						// test_attr_<type>_value, followed directly by the operator and value,
						// such as "='x'".
						filterExpression.append("   HAVING MAX(CASE WHEN attr_" + customFieldTypeString + "_id=" + customFieldId + " AND test_attr_" + customFieldTypeString + "_value" + conditionalOperatorValue + " THEN 1 END) = 1 \n");
						firstRow = false;
					}
					else{
						filterExpression.append("   " + "AND MAX(CASE WHEN attr_" + customFieldTypeString + "_id=" + customFieldId + " AND test_attr_" + customFieldTypeString + "_value" + conditionalOperatorValue + " THEN 1 END) = 1 \n");
					}
				}
			}
		}

		if (appendIdList == true)
			filterExpression.append(") \n");
	}


	/**
	 * Trims the value, parses it as a long and returns its canonical decimal form, so "+7" gives
	 * "7". Non-numeric text, or a number outside the long range, gives null.
	 */
	private static String parseIntegerValue(String fieldValue){
		try{
			return String.valueOf(Long.parseLong(fieldValue.trim()));
		}
		catch (NumberFormatException e){
			return null;
		}
	}


	/**
	 * Reads the first "field operator 'value'" term of the expression and appends its three parts
	 * to the output buffers. It returns the text after the next "AND", so it can be called again
	 * on the result. For "name EQUALS 'a b' AND prio GREATER '3'" it writes name, EQUALS and "a b"
	 * and returns "prio GREATER '3'". Null is returned both for a malformed term and for the last
	 * term; the buffers are filled only when parsing succeeds. Values are appended, not replaced,
	 * so reused buffers build up.
	 */
	public static String parseFilterExpression(String restFilterExpression, StringBuffer fieldName, StringBuffer operatorName, StringBuffer fieldvalue){
		int pos = restFilterExpression.indexOf(" ");
		// The input is not trimmed first, so a leading space (position 0) counts as an error, just
		// as a missing space does.
		if (pos <= 0){
			System.err.println("ERROR: invalid expression fieldName: \"" + restFilterExpression + "\"");
			return null;
		}

		String fieldNameExpression = restFilterExpression.substring(0, pos).trim();
		restFilterExpression = restFilterExpression.substring(pos+1, restFilterExpression.length()).trim();
		// Keeps the operator and value text so the missing-quote error message can show it.
		String operatorAndValueExpression = restFilterExpression;
		pos = restFilterExpression.indexOf(" ");
		if (pos <= 0){
			System.err.println("ERROR: invalid expression operator: \"" + restFilterExpression + "\"");
			return null;
		}

		String operatorNameExpression = restFilterExpression.substring(0, pos).trim();
		restFilterExpression = restFilterExpression.substring(pos+1, restFilterExpression.length()).trim();

		if (!restFilterExpression.startsWith("'")){
			System.err.println("ERROR: invalid expression quoted value (missing first quote): \"" + operatorAndValueExpression + "\"");
			return null;
		}

		// The closing quote is the first apostrophe after the opening one, so a value cannot hold
		// a raw apostrophe. This is why &#39; is decoded only after extraction.
		pos = restFilterExpression.indexOf("'", 1);
		if (pos <= 0){
			System.err.println("ERROR: invalid expression quoted value (missing second quote): \"" + restFilterExpression + "\"");
			return null;
		}
		// The text between the quotes is trimmed, so "' a '" yields "a".
		String fieldValueExpression = restFilterExpression.substring(1, pos).trim().replaceAll("&#39;", "'");

		fieldName.append(fieldNameExpression);
		operatorName.append(operatorNameExpression);
		fieldvalue.append(fieldValueExpression);

		// The search for "AND" starts at the closing quote and is case-sensitive. Any text between
		// the quote and the AND is ignored, and "and" in lowercase does not count as a separator.
		int posAND = restFilterExpression.indexOf("AND", pos);
		if (posAND < 0)
			return null;
		return restFilterExpression.substring(posAND+3, restFilterExpression.length()).trim();
	}


	/**
	 * Lists only the checkboxes that are selected, mapping each label through
	 * resolveFilterDisplayValue to the stored code. For example, two selected status labels might
	 * give "AND status IN ('1', '3')\n". If nothing is selected, nothing is appended.
	 */
	public static void appendSelectedValuesFilter(StringBuffer filterExpression, String fieldName, Vector items, short type){
		boolean first = true;
		boolean valid = false; //write the closing parenthesys ')' iff selected list is not empty
		for (int i = 0; i < items.size(); i++){
			TreeCheckBox nodeObj = ((TreeCheckBox)items.get(i));

			if (nodeObj.isSelected() == true){
				if (first == true){
					String fieldValue = resolveFilterDisplayValue(type, fieldName, ((TreeCheckBox)items.get(i)).getText(), nodeObj);

					filterExpression.append("AND " + fieldName + " IN ('" + fieldValue + "'");
					first = false; // write for the first time the selected field
					valid = true;
				}
				else{
					String fieldValue = resolveFilterDisplayValue(type, fieldName, ((TreeCheckBox)items.get(i)).getText(), nodeObj);
					filterExpression.append(", '" + fieldValue + "'");
				}
			}
		}

		if (valid == true){
			filterExpression.append(")\n");
		}
	}

	/**
	 * Follows the same risk-range mapping as appendRiskLevelClauseByLocalization, but reads
	 * checkbox text, considers only selected boxes and compares against AppContext.localization
	 * rather than a passed localization.
	 */
	public static void appendSelectedRiskLevelFilter(StringBuffer filterExpression, Vector items){
		boolean first = true;
		boolean valid = false; //write the closing parenthesys ')' iff selected list is not empty
		for (int i = 0; i < items.size(); i++){
			TreeCheckBox nodeObj = ((TreeCheckBox)items.get(i));

			if (nodeObj.isSelected() == true){
				if (first == true){
					filterExpression.append(" AND (");
					// Maximum risk level
					if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.Maximum_risk"))) ){
						filterExpression.append("(risk>=" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
					}
					// High risk level
					else if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.High_risk"))) ){
						filterExpression.append("(risk>=" + AppContext.applicationConfigBackup.getRiskLimitHigh() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
					}
					// Moderate risk level
					else if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.Moderate_risk"))) ){
						filterExpression.append("(risk>=" + AppContext.applicationConfigBackup.getRiskLimitModerate() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitHigh() + ") ");
					}
					else if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.Minimum_risk"))) ){
						filterExpression.append("(risk>=100 AND risk<" + AppContext.applicationConfigBackup.getRiskLimitModerate() + ") ");
					}
					// any other level: risk below 100
					else{
						filterExpression.append("(risk<100) ");
					}
					first = false; // write for the first time the selected field
					valid = true;
				}
				else{
					// Maximum risk level
					if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.Maximum_risk"))) ){
						filterExpression.append("OR (risk>=" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
					}
					// High risk level
					else if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.High_risk"))) ){
						filterExpression.append("OR (risk>=" + AppContext.applicationConfigBackup.getRiskLimitHigh() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitMaximum() + ") ");
					}
					// Moderate risk level
					else if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.Moderate_risk"))) ){
						filterExpression.append("OR (risk>=" + AppContext.applicationConfigBackup.getRiskLimitModerate() + " AND risk<" + AppContext.applicationConfigBackup.getRiskLimitHigh() + ") ");
					}
					else if ( (((TreeCheckBox)items.get(i)).getText().equalsIgnoreCase(AppContext.localization.getTerm("label.Minimum_risk"))) ){
						filterExpression.append("OR (risk>=100 AND risk<" + AppContext.applicationConfigBackup.getRiskLimitModerate() + ") ");
					}
					// any other level: risk below 100
					else{
						filterExpression.append("OR (risk<100) ");
					}
				}
			}
		}

		if (valid == true){
			filterExpression.append(")\n");
		}
	}


	/**
	 * Passes a null reusable flag, so no reusable condition is written.
	 */
	public static void appendCustomFieldSelectionFilter(StringBuffer filterExpression, Hashtable selectionItemsTable, short fieldType, String tableName){
		appendCustomFieldSelectionDataFilter(filterExpression, selectionItemsTable, fieldType, tableName, null);
	}

	/**
	 * Writes a separate "AND table_<name>_data.data_id IN (...)" subquery for each selected
	 * checkbox whose descriptor type equals fieldType, so all of them must hold. The keys come
	 * from a Hashtable enumeration, which has no defined order, so the order of the fragments can
	 * vary. Each fragment ends with " )" and no newline.
	 */
	public static void appendCustomFieldSelectionDataFilter(StringBuffer filterExpression, Hashtable selectionItemsTable, short fieldType, String tableName, Boolean reusable){
		String customFieldTypeString = ErrorHandler2.getTypeName(fieldType);

		for (Enumeration e = selectionItemsTable.keys() ; e.hasMoreElements() ;) {
			TreeCheckBox key = (TreeCheckBox)e.nextElement();

			if (key.isSelected() == true){
				CCustomFieldValueDescriptor cfvObj = (CCustomFieldValueDescriptor)selectionItemsTable.get(key);

				if (cfvObj.type == fieldType){
					filterExpression.append("AND table_" + tableName + "_data.data_id IN ( ");
					filterExpression.append("SELECT source_id FROM table_cust_" + customFieldTypeString + "_value ");

					int customFieldId = cfvObj.id;

					String fieldValue = cfvObj.valueField.getStringValue();
					// The emptiness check uses the raw value before the quotes are stripped. So
					// "''" has length 2, is stripped to an empty string, and becomes LIKE '%%',
					// while a truly empty value becomes =''.
					String databaseString = fieldValue.replaceAll("^'|'$", "");
					String conditionalOperatorValue = (fieldValue.length() > 0) ? " LIKE '%" + CTextUtils.escapeStringForDatabase(databaseString) + "%'" : "=''";

					filterExpression.append("WHERE cust_" + customFieldTypeString + "_id=" + customFieldId + " AND value" + conditionalOperatorValue + " ");

					if (reusable != null){
						filterExpression.append("AND reusable=" + ((reusable.booleanValue() == true) ? "1" : "0") + " ");
					}
					filterExpression.append(" )");
				}
			}
		}
	}


	/**
	 * Converts a label shown to the user into the code stored for that field. It picks the helper
	 * class by type and by fieldName. Any type and field pair not listed returns the empty string.
	 * Prefixing with "" turns whatever the helper returns into a String.
	 */
	public static String resolveFilterDisplayValue(short type, String fieldName, String fieldValue, TreeCheckBox nodeObj){
		String displayValue = "";
		if (type == 4){
			if (fieldName.equals("status")){
				displayValue = "" + RequirementUtils.parseStatus(fieldValue);
			}
			else if (fieldName.equals("priority")){
				displayValue = "" + RequirementUtils.parsePriority(fieldValue);
			}
			else if (fieldName.equals("risk")){
				displayValue = "" + RequirementUtils.parseRiskLevel(fieldValue);
			}
		}
		else if (type == 5){
			if (fieldName.equals("status")){
				displayValue = "" + ReportStatusPriority.getStatusCode(fieldValue);
			}
			else if (fieldName.equals("priority")){
				displayValue = "" + ReportStatusPriority.getPriorityCode(fieldValue);
			}
		}
		else if (type == 7){
			if (fieldName.equals("status")){
				displayValue = "" + TestStatusUtils.getStatusCode(fieldValue);
			}
			else if (fieldName.equals("type")){
				displayValue = "" + TestStatusUtils.getTestTypeCode(fieldValue);
			}
			else if (fieldName.equals("priority")){
				displayValue = "" + TestStatusUtils.parsePrefixedKey(fieldValue);
			}
		}
		else if (type == 9){
			if (fieldName.equals("status")){
				displayValue = "" + ReportFieldUtils.statusCode(fieldValue);
			}
			else if (fieldName.equals("severity")){
				displayValue = "" + ReportFieldUtils.severityCode(fieldValue);
			}
			else if (fieldName.equals("priority")){
				displayValue = "" + ReportFieldUtils.priorityCode(fieldValue);
			}
		}
		return displayValue;
	}


	/**
	 * Builds one grid row for each "object" element found anywhere under rootNode. Each element
	 * must have typeCustomField, id and name attributes. A row has a label checkbox in column 0
	 * and a type-specific input in column 1, and parentObj is registered as a listener on both.
	 * The checkbox goes into filtersList and is mapped to a descriptor holding the id, type and
	 * form field in selectionItemsTable. The grid is then wrapped in a scroll pane whose height is
	 * capped at 320 and given a titled border showing tag.
	 */
	public static JPanel createCustomFieldPanel(AbstractEventPanel parentObj, Node rootNode, Vector filtersList, Hashtable selectionItemsTable, String tag){
		NodeList projectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode, "//object");

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel customFieldPanel = new JPanel(gridbag);
		customFieldPanel.setBorder(BorderFactory.createEmptyBorder());

		for(int i = 0; i < projectNodes.getLength(); i++){
			// ErrorHandler2.parseTypeName turns the attribute text into the short type code that
			// selects the input component below.
			short cfCustomFieldType = ErrorHandler2.parseTypeName(projectNodes.item(i).getAttributes().getNamedItem("typeCustomField").getNodeValue());

			// Integer.parseInt throws NumberFormatException if the id attribute is not numeric,
			// which stops the panel from being built.
			Integer cfCustomFieldValue = Integer.parseInt(projectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue());

			String cfName = projectNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();

			TreeCheckBox cb = new TreeCheckBox(cfName, false);
			cb.setOpaque(false);
			cb.setHorizontalTextPosition(SwingConstants.LEFT);
			filtersList.add(cb);
			cb.addItemListener(parentObj);

			// show the checkbox
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			c.gridx = 0;
			// Putting gridy=i in both columns keeps each checkbox on the same row as its input.
			// The single constraints object c is reused, so anchor, gridx, gridy and insets are
			// all set again for each component.
			c.gridy = i;
			// Insets are scaled by AppContext.scaleX; the space is 5 above and 6 to the right of
			// the checkbox.
			c.insets = new Insets((int)(5.0f * AppContext.scaleX),0,0,(int)(6.0f * AppContext.scaleX));
			gridbag.setConstraints(cb, c);
			customFieldPanel.add(cb);

			// Get the field value component that corresponds to
			// its field type, and register the parent as its listener
			FormField fi = null;
			JComponent formComponent = null;
			// Type 2 gets a TextFieldValue, type 3 a CheckBoxFormItem and every other type a
			// DefaultFieldValue. The casts that follow assume each getComponent returns a
			// JTextField or a TreeCheckBox as used.
			if (cfCustomFieldType == 2){
				fi = new TextFieldValue("", false);
				formComponent = (((TextFieldValue)fi).getComponent());
				((JTextField)formComponent).addActionListener(parentObj);
				((JTextField)formComponent).addFocusListener(parentObj);
			}
			else if (cfCustomFieldType == 3){
				fi = new CheckBoxFormItem("", false);
				formComponent = (((CheckBoxFormItem)fi).getComponent());
				((TreeCheckBox)formComponent).addItemListener(parentObj);
			}
			else{
				fi = new DefaultFieldValue("", false);
				formComponent = (((DefaultFieldValue)fi).getComponent());
				((JTextField)formComponent).addActionListener(parentObj);
				((JTextField)formComponent).addFocusListener(parentObj);
			}

			c.gridx = 1;
			c.gridy = i;
			c.insets = new Insets((int)(2.0f * AppContext.scaleX),0,(int)(2.0f * AppContext.scaleX),0); //top, left, bottom, right
			c.anchor = GridBagConstraints.WEST;
			gridbag.setConstraints(formComponent, c);
			customFieldPanel.add(formComponent);
			// The key is the label checkbox, not the input. appendCustomFieldSelectionDataFilter
			// checks that key's isSelected and reads the value from fi.
			selectionItemsTable.put(cb, new CCustomFieldValueDescriptor(cfCustomFieldValue, cfCustomFieldType, fi));
		}

		// Placing the grid at WEST inside one BorderLayout and that panel at NORTH inside another
		// keeps the grid in the top-left corner instead of stretching it.
		JPanel flowPanel = new JPanel(new BorderLayout());
		flowPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)); //top, left, bottom, right
		flowPanel.add(customFieldPanel, BorderLayout.WEST);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)); //top, left, bottom, right
		panel.add(flowPanel, BorderLayout.NORTH);

		JScrollPane scrollPanel = new JScrollPane(panel);
		scrollPanel.setBorder(BorderFactory.createEmptyBorder());
		scrollPanel.getVerticalScrollBar().setUnitIncrement(16); // scroll sensibility
		// The width stays at the preferred width, and the height is the smaller of 320 and the
		// preferred height, both passed through CDimension with AppContext.scaleX.
		scrollPanel.setPreferredSize(new CDimension(AppContext.scaleX, (int)scrollPanel.getPreferredSize().getWidth(), Math.min(320, (int)scrollPanel.getPreferredSize().getHeight())));

		JPanel mainCustomFieldPanel = new JPanel();
		mainCustomFieldPanel.setLayout(new BoxLayout(mainCustomFieldPanel, BoxLayout.PAGE_AXIS));
		// The title is tag with one space added on each side.
		mainCustomFieldPanel.setBorder(BorderFactory.createTitledBorder(" " + tag + " "));
		mainCustomFieldPanel.add(scrollPanel, BorderLayout.CENTER);
		return mainCustomFieldPanel;
	}
}
