package acme;

import com.zenrano.xcommon.type.descriptor.CCustomFieldValueDescriptor;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Inserts row into the database tables.
 */

public class DatabaseInserter
    implements ImportTask, AttachmentSql
{

	/**
	 * Inserts all the integer parameters into the given session.
	 */
	public int insertSessionIntegerParams(Hashtable params, String campaign_session_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer params " + params + " in campaign session " + campaign_session_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sess_param_integer VALUES #LOOP_START#(#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sess_param_integer VALUES (#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sess_param_integer #LOOP_START#SELECT #campaign_session_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		}
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the string parameters into the given session.
	 */
	public int insertSessionStringParams(Hashtable params, String campaign_session_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string params " + params + " in campaign session " + campaign_session_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sess_param_string VALUES #LOOP_START#(#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sess_param_string VALUES (#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3)
		{
			String template = "INSERT INTO table_sess_param_string #LOOP_START#SELECT #campaign_session_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		}
		
		return executeBatchUpdate((short) 2, queries);
	}
	
	/**
	 * Inserts all the boolean parameters into the given schedule.
	 */
	public int insertScheduleBooleanParams(Hashtable params, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean params " + params + " in schedule " + schedule_id + "..."); 

		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_param_boolean VALUES #LOOP_START#(#schedule_id#, #param_id#, #param_value#)#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_param_boolean VALUES (#schedule_id#, #param_id#, #param_value#)#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3)
		{ 
			String template = "INSERT INTO table_sch_param_boolean #LOOP_START#SELECT #schedule_id#, #param_id#, #param_value# #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		}
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the integer parameters into the given schedule.
	 */
	public int insertScheduleIntegerParams(Hashtable params, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer params " + params + " in schedule " + schedule_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_param_integer VALUES #LOOP_START#(#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_param_integer VALUES (#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sch_param_integer #LOOP_START#SELECT #schedule_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		} 
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the string parameters into the given schedule.
	 */
	public int insertScheduleStringParams(Hashtable params, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string params " + params + " in schedule " + schedule_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_param_string VALUES #LOOP_START#(#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_param_string VALUES (#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sch_param_string #LOOP_START#SELECT #schedule_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		} 
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the configurations into the given schedule.
	 */
	public int insertScheduleConfigurations(Hashtable conf_ids_to_categories_ids, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting configurations " + conf_ids_to_categories_ids + " in schedule " + schedule_id + "..."); 
		
		Vector queries = new Vector();
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_conf VALUES #LOOP_START#(#schedule_id#, #conf_id#, #category_id#)#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueriesWithIntValues(template, "#schedule_id#", schedule_id, "#category_id#", "#conf_id#", conf_ids_to_categories_ids, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_conf VALUES (#schedule_id#, #conf_id#, #category_id#)#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueriesWithIntValues(template, "#schedule_id#", schedule_id, "#category_id#", "#conf_id#", conf_ids_to_categories_ids, " ");
		} 
		else if (AppSettings.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sch_conf #LOOP_START#SELECT #schedule_id#, #conf_id#, #category_id# #LOOP_STOP#"; 
			queries = SqlQueryBuilder.buildLoopQueriesWithIntValues(template, "#schedule_id#", schedule_id, "#category_id#", "#conf_id#", conf_ids_to_categories_ids, "UNION ALL ");
		} 
		
		return executeBatchUpdate((short) 2, queries);
	}
	
	/**
	 * Inserts a test filter.
	 */
	public int insertTestFilter(String filter_name, String filter_data)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting test filter " + filter_name + "..."); 
		
		String statement = "INSERT INTO table_filter_test (filter_description, filter_data) VALUES (#filter_name#, #filter_data#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#filter_name#", "'" + SqlQueryBuilder.escapeSqlValue(filter_name) + "'" },
				{ "#filter_data#", "'" + SqlQueryBuilder.escapeSqlValue(filter_data) + "'" },
		});

		return executeInsert((short) 1, statement, "filter_id"); 
	}

	/**
	 * Inserts a filter into the req filter table.
	 */
	public int insertRequestFilter(String filter_name, String filter_data)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting req filter " + filter_name + "..."); 
		
		String statement = "INSERT INTO table_filter_req (filter_description, filter_data) VALUES (#filter_name#, #filter_data#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#filter_name#", "'" + SqlQueryBuilder.escapeSqlValue(filter_name) + "'" },
				{ "#filter_data#", "'" + SqlQueryBuilder.escapeSqlValue(filter_data) + "'" },
		});

		return executeInsert((short) 1, statement, "filter_id"); 
	}

	/**
	 * Inserts a search.
	 */
	public int insertSearch(String search_name, String type, String search_data)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting search " + search_name + "..."); 
		
		String statement = "INSERT INTO table_search (search_name, type, search_data) VALUES (#search_name#, #search_type#, #search_data#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#search_name#", "'" + SqlQueryBuilder.escapeSqlValue(search_name) + "'" },
				{ "#search_type#", type },
				{ "#search_data#", "'" + SqlQueryBuilder.escapeSqlValue(search_data) + "'" },	
		});

		return executeInsert((short) 1,statement, "search_id"); 
	}
	
	/**
	 * Inserts the custom field values for the given search id.
	 */
	public int insertSearchCustomFields(String search_id, Vector customfields) 
	{
		return insertSearchCustomFieldsWithConditions(search_id, customfields, null);
	}
	
	/**
	 * Replaces the custom field values of the given search id, and also inserts the condition values if given.
	 */
	public int insertSearchCustomFieldsWithConditions(String search_id, Vector customFields, Vector conditionCustomFields) 
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting search " + search_id + " custom fields conditions " + customFields + " and " + conditionCustomFields);
		
		// first, delete the custom fields
		if (DatabaseServices.getCacheService().deleteSearchCustomFields(search_id) < 0) 
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete custom fields...");
			return -1;
		}
		
		int failures = 0;
		Hashtable stringValues = new Hashtable();
		Hashtable integerValues = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues = new Hashtable();
		Hashtable choiceValues = new Hashtable();

		// first distribute the fields into the different categories
		Enumeration customfieldsEnum = customFields.elements();
		while (customfieldsEnum.hasMoreElements()) 
		{
			CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor) customfieldsEnum.nextElement();
			switch (descriptor.type)
			{
			case 1:
				stringValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 2:
				integerValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 3:
				booleanValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 4:
				htmlValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 5:
				choiceValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
			}
		}
		
		// insert the custom field values into the database
		if (insertCustomFieldValues(search_id, "cust_string", stringValues, true) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_integer", integerValues, false) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_boolean", booleanValues, false) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_html", htmlValues, true) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_choice", choiceValues, true) < 0) 
		{
			failures++;
		}
		
		// condition values are only inserted when they are given
		if (conditionCustomFields != null)
		{
			Hashtable conditionStringValues = new Hashtable();
			Hashtable conditionIntegerValues = new Hashtable();
			Hashtable conditionBooleanValues = new Hashtable();
			Hashtable conditionHtmlValues = new Hashtable();
			Hashtable conditionChoiceValues = new Hashtable();
			
			// first distribute the fields into the different categories
			customfieldsEnum = conditionCustomFields.elements();
			while (customfieldsEnum.hasMoreElements()) 
			{
				CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor) customfieldsEnum.nextElement();
				switch (descriptor.type)
				{
				case 1:
					conditionStringValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 2:
					conditionIntegerValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 3:
					conditionBooleanValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 4:
					conditionHtmlValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 5:
					conditionChoiceValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
				}
			}
			
			// conditions for custom fields were given, insert them
			if (insertCustomFieldValues(search_id, "cust_string", conditionStringValues, true) < 0) 
			{
				failures++;
			}
			
			if (insertCustomFieldValues(search_id, "cust_integer", conditionIntegerValues, false) < 0) 
			{
				failures++;
			}
			
			if (insertCustomFieldValues(search_id, "cust_boolean", conditionBooleanValues, false) < 0) 
			{
				failures++;
			}
			
			if (insertCustomFieldValues(search_id, "cust_html", conditionHtmlValues, true) < 0) 
			{
				failures++;
			}
		
			if (insertCustomFieldValues(search_id, "cust_choice", conditionChoiceValues, true) < 0) 
			{
				failures++;
			}		
		}
		
		return failures > 0 ? -1 : 1;	
	}
	
	/**
	 * Inserts the given custom field values of one type for the given search.
	 */
	private int insertCustomFieldValues(String search_id, String table, Hashtable customfieldvalues, boolean quotedValues) 
	{
		Vector queries = new Vector();
		
		String surround = quotedValues ? "'" : "";
		
		if (customfieldvalues.size() > 0) 
		{
			if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))
			{
				String template = "INSERT INTO table_search_#table# VALUES #LOOP_START#(#search_id#, ##table#_id#, #surround##value##surround#)#LOOP_STOP#";
				template = template.replace("#table#", table).replaceAll("#surround#", surround);
				queries = SqlQueryBuilder.buildLoopQueries(template, "#search_id#", search_id, "#" + table + "_id#", "#value#", customfieldvalues, ",");
			} 
			else if (AppSettings.activeTabIndex == 2) 
			{
				String template = "INSERT ALL  #LOOP_START#INTO table_search_#table# VALUES (#search_id#, ##table#_id#, #surround##value##surround#)#LOOP_STOP# SELECT * FROM dual";
				template = template.replace("#table#", table).replaceAll("#surround#", surround);
				queries = SqlQueryBuilder.buildLoopQueries(template, "#search_id#", search_id, "#" + table + "_id#", "#value#", customfieldvalues, " ");
			} 
			else if (AppSettings.activeTabIndex == 3) 
			{ 
				String template = "INSERT INTO table_search_#table# #LOOP_START#SELECT #search_id#, ##table#_id#, #surround##value##surround# #LOOP_STOP#";
				template = template.replace("#table#", table).replaceAll("#surround#", surround);
				queries = SqlQueryBuilder.buildLoopQueries(template, "#search_id#", search_id, "#" + table + "_id#", "#value#", customfieldvalues, "UNION ALL ");
			}

			return executeBatchUpdate((short) 2, queries);
		}
		return 1; // everything went OK
	}

	/**
	 * Inserts a message.
	 */
	public int insertMessage(String type, String id, String date_submitted, String user_id, String message)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting message on " + type + " " + id + "..."); 
		
		if (message == null) 
		{
			message = "";
		} 
		else if (message.length() >= 8192) 
		{
			message = CTextUtils.left(message, 8192);
		}	
		
		String statement = "INSERT INTO table_comment (type, id, date_submitted, user_id, message)VALUES (#type#, #id#, #date_submitted#, #user_id#, #message#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#type#", type },
				{ "#id#", id },
				{ "#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex) },
				{ "#user_id#", user_id },
				{ "#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'" }
		});
		
		return executeInsert((short) 1, statement, "id");
	}

	/**
	 * Inserts several identical messages given an identifier (type) and  a vector of identifiers (ids).
	 */
	public int insertMessages(String type, Vector ids, String date_submitted, String user_id, String message)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting message on " + type + " " + ids + "..."); 
		
		if (message == null) 
		{
			message = "";
		} 
		else if (message.length() >= 8192) 
		{
			message = CTextUtils.left(message, 8192);
		}
		
		if ((ids != null) && (ids.size() > 0)) 
		{
			Vector queries = new Vector();
			
			if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
			{
				String template = "INSERT INTO table_comment (type, id, date_submitted, user_id, message) VALUES #LOOP_START#(#type#, #id#, #date_submitted#, #user_id#, #message#)#LOOP_STOP#";
				template = template.replaceAll("#type#", type);
				template = template.replaceAll("#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex));
				template = template.replaceAll("#user_id#", user_id);	
				template = template.replace("#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'");

				queries = CSqlUtils.computeMultipleStatement(template, "#id#",ids, ",");
			} 
			else if (AppSettings.activeTabIndex == 2) 
			{
				String template = "INSERT ALL #LOOP_START#INTO table_comment (type, id, date_submitted, user_id, message) VALUES (#type#, #id#, #date_submitted#, #user_id#, #message#)#LOOP_STOP# SELECT * FROM dual";
				template = template.replaceAll("#type#", type);
				template = template.replaceAll("#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex));
				template = template.replaceAll("#user_id#", user_id);	
				template = template.replace("#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'");

				queries = CSqlUtils.computeMultipleStatement(template, "#id#",ids, " ");
			} 
			else if (AppSettings.activeTabIndex == 3) 
			{
				String template = "INSERT INTO table_comment (type, id, date_submitted, user_id, message) #LOOP_START#SELECT #type#, #id#, #date_submitted#, #user_id#, #message# #LOOP_STOP#";
				template = template.replaceAll("#type#", type);
				template = template.replaceAll("#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex));
				template = template.replaceAll("#user_id#", user_id);	
				template = template.replace("#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'");

				queries = CSqlUtils.computeMultipleStatement(template, "#id#",ids, "UNION ALL ");
			}

			return executeBatchUpdate((short) 2, queries);
		} 
		else 
		{
			return 0; // we didn't insert any row but it's not a problem
		}
	}

	/**
	 * Inserts the given tracking information.
	 */
	public int insertChange(String type, String id, String date_submitted, String user_id, String action, String information)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting change on " + type + " " + id + "..."); 
		
		if (information == null) 
		{
			information = "";
		} 
		
		else if (information.length() >= 254) 
		{
			information = CTextUtils.left(information, 254);
		};	
		
		String statement = "INSERT INTO table_change (type, id, date_submitted, user_id, action, information)VALUES (#type#, #id#, #date_submitted#, #user_id#, #action#, #information#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#type#", type },
				{ "#id#", id },
				{ "#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex) },
				{ "#user_id#", user_id },
				{ "#action#", action },
				{ "#information#", "'" + SqlQueryBuilder.escapeSqlValue(information) + "'" }
		});
		
		return executeInsert((short) 1, statement, "id");
	}
}
