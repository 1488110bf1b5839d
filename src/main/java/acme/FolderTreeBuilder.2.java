package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CCustomFieldIdTypeOperatorAndValueDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.http.HttpSession;

/**
 * Builds the specification tree as a JSON array string: parses the filter, loads folders and
 * specifications with a few queries, drops the specifications that fail the filter, then renders
 * the visible folders recursively.
 */
public class FolderTreeBuilder implements ImportTask, TreeConstants, NumericValues, DefectDataSource, IConstants, IConstantsResults
{
	private int		nodeCount = 0;
	private final boolean verbose = false;
	private short defaultStatus=0;

	/**
	 * Parses the filter text one expression at a time, runs the folder, specification and
	 * test-link queries, filters the specification data in memory, and returns the JSON tree. An
	 * empty or blank filter leaves every specification of the current revision in the tree.
	 */
	public String getSpecTree(HttpSession session,String filter)
	{
		StringBuffer output = new StringBuffer();
		CTraceUtils.trace((short)3,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","["+session.getId()+"] calling getSpecTree_API()...");

		String operatorForPlaintext = "";
		String valueForPlaintext = "";
		Vector statusList = new Vector();
		Vector priorityList = new Vector();
		Vector freezeList = new Vector();
		Vector operatorForCoverage = new Vector();
		Vector valueForCoverage = new Vector();
		Vector operatorForNbLinks = new Vector();
		Vector valueForNbLinks = new Vector();
		Vector operatorForLastModif = new Vector();
		Vector valueForLastModif = new Vector();
		Vector fieldList = new Vector();

		String str = filter.trim();
		// Each call to parseFilterExpression consumes one expression and returns the rest of the
		// text, so the loop ends only when that rest is null or empty.
		while(str!=null && str.length()>0)
		{
			StringBuffer fieldName = new StringBuffer();
			StringBuffer fieldOperator = new StringBuffer();
			StringBuffer fieldValue = new StringBuffer();
			str = CustomFieldQueryBuilder.parseFilterExpression(str,fieldName,fieldOperator,fieldValue);
			String filterName = fieldName.toString();
			String filterOperator = fieldOperator.toString();
			String filterValue = fieldValue.toString();

			if (filterName.equalsIgnoreCase("plain_text"))
			{
				System.out.println("plain_text: "+filterOperator+" "+filterValue);
				operatorForPlaintext = filterOperator;
				valueForPlaintext = filterValue;
			}
			else if (filterName.equalsIgnoreCase("status"))
			{
				System.out.println("status: "+filterOperator+" "+filterValue);
				// Repeated status, priority or freeze_status expressions are appended to one list
				// and become a single IN clause; the operator text is printed but not used.
				statusList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("priority"))
			{
				System.out.println("priority: "+filterOperator+" "+filterValue);
				priorityList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("freeze_status"))
			{
				System.out.println("freeze_status: "+filterOperator+" "+filterValue);
				freezeList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("coverage"))
			{
				System.out.println("coverage: "+filterOperator+" "+filterValue);
				operatorForCoverage.add(filterOperator);
				// A non-numeric coverage or nb_links value makes parseInt throw
				// NumberFormatException, so the whole request fails instead of skipping that
				// expression.
				valueForCoverage.add(Integer.parseInt(filterValue));
			}
			else if (filterName.equalsIgnoreCase("nb_links"))
			{
				System.out.println("nb_links: "+filterOperator+" "+filterValue);
				operatorForNbLinks.add(filterOperator);
				valueForNbLinks.add(Integer.parseInt(filterValue));
			}
			else if (filterName.equalsIgnoreCase("last_modified"))
			{
				System.out.println("last_modified: "+filterOperator+" "+filterValue);
				operatorForLastModif.add(filterOperator);
				valueForLastModif.add(filterValue);
			}
			else if (filterName.startsWith("field_"))
			{
				int type = -1;
				int fieldId = -1;
				// The "field_string_choice_" test has to come before "field_string_", because the
				// shorter prefix also matches choice names and would take the wrong type and a
				// wrong id substring.
				if (filterName.startsWith("field_string_choice_"))
				{
					type = 5;
					// The substring offset is the prefix length: "field_string_choice_" is 20
					// characters, so "field_string_choice_42" gives field id 42.
					fieldId = Integer.parseInt(filterName.substring(20, filterName.length()));
					System.out.println("field_string_choice: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_string_"))
				{
					type = 1;
					fieldId = Integer.parseInt(filterName.substring(13, filterName.length()));
					System.out.println("field_string: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_integer_"))
				{
					type = 2;
					fieldId = Integer.parseInt(filterName.substring(14, filterName.length()));
					System.out.println("field_integer: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_boolean_"))
				{
					type = 3;
					fieldId = Integer.parseInt(filterName.substring(14, filterName.length()));
					System.out.println("field_boolean: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_html_"))
				{
					type = 4;
					fieldId = Integer.parseInt(filterName.substring(11, filterName.length()));
					System.out.println("field_html: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else
				{
					System.err.println("invalid fieldName: "+filterName);
					// Skips only the unknown field_ name. The remaining text is already in str, so
					// parsing goes on with the next expression.
					continue;
				}
				fieldList.add(new CCustomFieldIdTypeOperatorAndValueDescriptor(fieldId,(short)type,filterOperator,filterValue));
			}
			else
			{
				System.err.println("invalid fieldName: "+filterName);
			}
		}
		/*
		 * create folder list
		 */
		Vector folder_access = SessionAuthHelper.getFolderAccess(session);
		CTraceUtils.trace((short)3,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","["+session.getId()+"] folderAccessRights="+folder_access);
		Vector team_ids_vector = (Vector)session.getAttribute("filtered_team_ids");
		// A non-empty "filtered_team_ids" attribute takes precedence over "team_ids". Both the
		// team list and "user_id" must be set in the session, or the checks below throw
		// NullPointerException.
		if (team_ids_vector==null || team_ids_vector.isEmpty()) team_ids_vector = (Vector)session.getAttribute("team_ids");
		String user_id = (String)session.getAttribute("user_id");
		// sort clause
		String sort_clause = "ORDER BY folder_id, specification_name";
		// all folders
		CTraceUtils.trace((short)3,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","getting specification tree in main thread...");
		HashMap root = null;
		// team 10 and user 10 are not restricted by folder access rights
		if (!team_ids_vector.contains(10) && !user_id.equals("10"))
		{
			// The access-right id list goes through splitVectorIntegerToMultipleInClause, which
			// splits it into several IN clauses capped at DATABASE_ORACLE_MAX_NUMBER_IN_CLAUSE ids
			// each.
			root = queryIntPairs((short)1001,"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#","4").replaceFirst("#folder_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.DATABASE_ORACLE_MAX_NUMBER_IN_CLAUSE,folder_access,"folder_id",false)));
		}
		else
		{
			root = queryIntPairs((short)1001,"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#","4"));
		}
		// The LEFT JOIN keeps folders that have no subfolders, so every folder gets an entry, with
		// its child ids ordered by name.
		HashMap folders = queryIntPairs((short)1003,"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
		/*
		 * filter specifications
		 */
		StringBuffer filterSQL = new StringBuffer();
		// Plain text matches both name and description. Only CONTAINS is honoured; any other
		// operator is printed and the plain-text filter is dropped.
		if (valueForPlaintext.length()>0)
		{
			if (operatorForPlaintext.equalsIgnoreCase("CONTAINS"))
			{
				filterSQL.append("AND (specification_name LIKE '%"+CTextUtils.escapeStringForDatabase(valueForPlaintext)+"%' ");
				filterSQL.append("OR specification_description LIKE '%"+CTextUtils.escapeStringForDatabase(valueForPlaintext)+"%')\n");
			}
			else
			{
				System.out.println("Error: incompatible operator for plaintext properties: "+operatorForPlaintext);
			}
		}
		if (statusList.size()>0)
		{
			CustomFieldQueryBuilder.appendInClause(filterSQL,"status",statusList);
		}
		if (priorityList.size()>0)
		{
			CustomFieldQueryBuilder.appendInClause(filterSQL,"priority",priorityList);
		}
		if (freezeList.size()>0)
		{
			CustomFieldQueryBuilder.appendInClause(filterSQL,"locked",freezeList);
		}
		if (operatorForCoverage.size()>0)
		{
			for (int j=0 ; j<operatorForCoverage.size() ; ++j)
			{
				// Coverage operators and values were added in pairs, so index j in both vectors
				// refers to the same expression.
				CustomFieldQueryBuilder.appendIntegerCondition(filterSQL,"coverage",(String)operatorForCoverage.get(j),((Integer)valueForCoverage.get(j)).intValue());
			}
		}
		if (fieldList.size()>0)
		{
			// appendCustomFieldFilter is called once for each field type (1 to 5), matching the
			// type codes given to the field_ prefixes above.
			CustomFieldQueryBuilder.appendCustomFieldFilter(filterSQL,fieldList,(short)1,"spec");
		}
		if (fieldList.size()>0)
		{
			CustomFieldQueryBuilder.appendCustomFieldFilter(filterSQL,fieldList,(short)2,"spec");
		}
		if (fieldList.size()>0)
		{
			CustomFieldQueryBuilder.appendCustomFieldFilter(filterSQL,fieldList,(short)3,"spec");
		}
		if (fieldList.size()>0)
		{
			CustomFieldQueryBuilder.appendCustomFieldFilter(filterSQL,fieldList,(short)4,"spec");
		}
		if (fieldList.size()>0)
		{
			CustomFieldQueryBuilder.appendCustomFieldFilter(filterSQL,fieldList,(short)5,"spec");
		}
		// retrieve additional specification data
		String filter_string = filterSQL.toString();
		// spec_folders is read without the filter and without the revision condition.
		// Specifications that are filtered out are dropped later, when spec_data has no entry for
		// their id.
		HashMap spec_folders = queryIntPairs((short)1003,"SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#",sort_clause));
		HashMap spec_data = null;
		if (filter_string.trim().length()==0)
		{
 			spec_data = queryIntPairs((short)1033,"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(""+session.getAttribute("timetag_id"))));
		}
		else
		{
			// Matcher.quoteReplacement keeps any '$' or '\' in the filter SQL from being read as
			// group references by replaceFirst.
			spec_data = queryIntPairs((short)1033,"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec# \n#filter# ".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(""+session.getAttribute("timetag_id"))).replaceFirst("#filter#",Matcher.quoteReplacement(filter_string)));
		}
		HashMap spec_tests = queryIntPairs((short)1002,"SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE 1=1 #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#",SqlQueryBuilder.specTestTagCondition(""+session.getAttribute("timetag_id"))));
		boolean deleteSpec = false;
		boolean hasNbLinksFilter = operatorForNbLinks.size()>0;
		boolean hasLastModifiedFilter = valueForLastModif.size()>0;
		HashMap lastModifiedForSpecification = new HashMap();
		if (hasLastModifiedFilter)
		{
			// get last modification dates
			String last_modified_date_sql = "SELECT specification_id, MAX(date_submitted) FROM table_spec, table_change WHERE table_change.type=5 AND table_spec.specification_id=table_change.id AND #specification_ids# GROUP BY specification_id".replaceFirst("#specification_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.DATABASE_ORACLE_MAX_NUMBER_IN_CLAUSE, new Vector(spec_data.keySet()), "specification_id"));
			lastModifiedForSpecification = DatabaseManager.getInstance().queryIdToStringMap(last_modified_date_sql);
		}
		if (hasNbLinksFilter || hasLastModifiedFilter)
		{
			// Entries are removed through the iterator itself; calling spec_data.remove inside
			// this loop would throw ConcurrentModificationException.
			Iterator specification_data_i = spec_data.entrySet().iterator();
			while (specification_data_i.hasNext())
			{
				Map.Entry pair = (Map.Entry)specification_data_i.next();
				// Reset for each entry, so a specification already removed by the link filter is
				// not removed a second time by the date filter.
				deleteSpec = false;
				if (hasNbLinksFilter)
				{
					// nb test links
					int nb_test_links = 0;
					try
					{
						// A specification with no linked tests has no spec_tests entry, so the
						// cast throws and the count stays 0.
						nb_test_links = ((CIdArrayDescriptor)spec_tests.get(pair.getKey())).idArray.size();
					}
					catch (Exception e) {}
					// Conditions are ANDed: the first one that fails removes the entry and breaks.
					// Unknown operators are ignored, so they keep the entry.
					for (int i=0;i<operatorForNbLinks.size();++i)
					{
						if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("EQUALS"))
						{
							if (nb_test_links!=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("DIFFERS"))
						{
							if (nb_test_links==((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("GREATER"))
						{
							if (nb_test_links<=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("LOWER"))
						{
							if (nb_test_links>=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
					}
				}
				if (!deleteSpec && hasLastModifiedFilter)
				{
					// last modification date
					String s = (String)lastModifiedForSpecification.get(pair.getKey());
					if (s != null)
					{
						Calendar cal = CCalendarUtils.stringToCalendar(s);
						for (int i=0;i<valueForLastModif.size();++i)
						{
							if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("EQUALS"))
							{
								// Stored dates are parsed with the default stringToCalendar, while
								// filter values are parsed with the false flag. An EQUALS match
								// therefore depends on both parses giving the same fields.
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))!=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("DIFFERS"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))==0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("GREATER"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))<=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("LOWER"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))>=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("BETWEEN"))
							{
								// A BETWEEN value is "start,end" and both bounds are exclusive, so
								// a date equal to either bound is removed. A value without a comma
								// throws ArrayIndexOutOfBoundsException.
								String vals[] = ((String)valueForLastModif.get(i)).split(",");
								Calendar date1 = CCalendarUtils.stringToCalendar(vals[0],false);
								Calendar date2 = CCalendarUtils.stringToCalendar(vals[1],false);
								if (cal.compareTo(date1)<=0 || cal.compareTo(date2)>=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
						}
					}
					else
					{
						// A specification with no type 5 change record never matches a date filter
						// and is removed.
						specification_data_i.remove();
					}
				}
			}
		}
		// build tree
		appendFolderTree(session,folder_access,root,folders,spec_folders,spec_data,spec_tests,output,team_ids_vector,user_id);
		return output.toString();
	}

	/*
	 * recreate the folder tree
	 */
	private void appendFolderTree(HttpSession session,
								Vector folderAccessRights,
								HashMap root,
								HashMap folders,
								HashMap spec_folders,
								HashMap spec_data,
								HashMap spec_tests,
								StringBuffer output,
								Vector team_ids_vector,
								String user_id
								)
	{
		// Writes the root folders as a JSON array, adding a comma only between folders that are
		// actually output.
		output.append("[");
		boolean one_allowed_folder = false;
		Iterator iterator = root.keySet().iterator();
 		while (iterator.hasNext())
		{
			int rootFolderId = ((Integer)iterator.next()).intValue();
			// only root folders above id 13 that the user may access
			if (rootFolderId > 13 && (team_ids_vector.contains(10) || user_id.equals("10") || folderAccessRights.contains(rootFolderId)))
			{
				// A root folder with no entry in folders is skipped entirely and writes no comma.
				CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor)folders.get(rootFolderId);
				if (rootFolder!=null)
				{
					CTraceUtils.trace((short)4,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","   rootFolder: " + rootFolder);
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// root folder node
					output.append("{\"type\":\"fl\",\"id\":"+rootFolderId+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolder.name))+"\",\"childs\":[");
					appendChildFolders(session,folderAccessRights,folders,spec_folders,spec_data,spec_tests,rootFolderId,rootFolder,output,team_ids_vector,user_id);
					output.append("]}");
				}
			}
		}
		output.append("]");
	}

	/*
	 * add child folders and specifications
	 */
	private void appendChildFolders(	HttpSession session,
									Vector folderAccessRights,
									HashMap folders,
									HashMap spec_folders,
									HashMap spec_data,
									HashMap spec_tests,
									int folderId,
									CNameAndIdArrayDescriptor folder,
									StringBuffer output,
									Vector team_ids_vector,
									String user_id
									)
	{
		boolean one_allowed_folder = false;
		// child folders
		if (folder.idArray!=null)
		{
			Iterator child_folder_iterator = folder.idArray.iterator();
			CNameAndIdArrayDescriptor child_folder = null;
			while (child_folder_iterator.hasNext())
			{
				int childFolderId = ((Integer)child_folder_iterator.next()).intValue();
				// folders we have access to
				if (team_ids_vector.contains(10) || user_id.equals("10") || folderAccessRights.contains(childFolderId))
				{
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// folder node
					output.append("{\"type\":\"fl\", \"id\":"+childFolderId+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor)folders.get(childFolderId)).name))+"\",\"childs\":[");
					child_folder = (CNameAndIdArrayDescriptor)folders.get(childFolderId);
					if (child_folder!=null) appendChildFolders(session,folderAccessRights,folders,spec_folders,spec_data,spec_tests,childFolderId,child_folder,output,team_ids_vector,user_id);
					output.append("]}");
				}
			}
		}
		// specifications
		CNameAndIdArrayDescriptor folder_specs = (CNameAndIdArrayDescriptor)spec_folders.get(folderId);
		SpecificationData specificationData = null;
		CIdArrayDescriptor spec_tests_array = null;
		if (folder_specs!=null)
		{
			CTraceUtils.trace((short)4,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","      folder: " + folder_specs);
			Iterator id_iterator = folder_specs.idArray.iterator();
			while (id_iterator.hasNext())
			{
				int spec_id = ((Integer)id_iterator.next()).intValue();
				specificationData = (SpecificationData)spec_data.get(spec_id);
				if (specificationData!=null)
				{
					CTraceUtils.trace((short)4,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","         specification: " + specificationData);
					String tests = "[]";
					spec_tests_array = (CIdArrayDescriptor)spec_tests.get(spec_id);
					// Writes the test id list with Vector.toString, e.g. "[3, 7]", which is valid
					// JSON for integer ids.
					if (spec_tests_array!=null) tests = spec_tests_array.idArray.toString();
					CTraceUtils.trace((short)4,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","         tests: " + spec_tests_array);
					// compute coverage
					Object[] test_stats = buildTestStats(specificationData.priority,specificationData.coverage,spec_tests_array);
					// output
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// specification node
					output.append("{\"type\":\"s\",\"id\":"+spec_id+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(specificationData.name))+"\",\"status\":"+specificationData.status+",\"priority\":"+specificationData.priority+",\"freeze\":"+specificationData.freeze+",\"nbS\":1,\"nbT\":" + test_stats[0]+",\"pn1\":" + test_stats[1] + ",\"pcn1\":" + test_stats[2] + ",\"n1\":" + test_stats[3] + ",\"T\":" + tests + "}");
				}
				else
				{
					CTraceUtils.trace((short)4,AppSettings.TRACE_LEVEL,true,"[thread utils  ]  ","missing or filtered specification data " + spec_id);
				}
			}
		}
	}

	/**
	 * get the number of linked tests and the priority-weighted figures of a specification
	 */
	public static Object[] buildTestStats(short specificationPriority,short specificationCoverage,CIdArrayDescriptor list)
	{
		int nb_tests = 0;
		if (list!=null && list.idArray!=null)
		{
			nb_tests = list.idArray.size();
		}
		long priority_weighted_number_of_tests = 0;
		double priority_weighted_coverage = 0.0;
		short coverage = 0;
		// Starts at 1 so the product below equals the priority weight itself.
		priority_weighted_number_of_tests = 1; // weight with priority
		priority_weighted_number_of_tests *= ReportStatusPriority.getPriorityCoverageWeight(specificationPriority);
		priority_weighted_coverage = (double)specificationCoverage * ReportStatusPriority.getPriorityCoverageWeight(specificationPriority);
		coverage = specificationCoverage;
		return new Object[]{nb_tests, priority_weighted_number_of_tests, priority_weighted_coverage, coverage};
	}
}
