package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Loads rows from a SQL query into maps keyed by the integer in column 1. Each value is a
 * descriptor built from the remaining columns, and the query id picks which columns are read.
 */
public class TreeNotifier implements BugTrackerConnector, SessionQuerySupport, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults
{
	public HashMap rootFolders;

	private int loadState = 0;

	/** executes a specific sql query and returns the result as HashMap
	 */
    public HashMap loadMap (short qryId, String query)
    {
    	ResultSet rs = null;
    	Connection conn = null;
		Statement stmt = null;
		// A LinkedHashMap is used so that iterating the result follows the row order of the query,
		// including any ORDER BY it has.
		HashMap result = new LinkedHashMap();
		// Set to true only once a grouping case has read its first row. The final group is flushed
		// only when it is set, so an empty result adds no entry built from the initial lastId of
		// -1.
		boolean group_operation = false;
		try 
		{
			conn = AppContext.connectionFactory.getConnection();
			// The statement is scroll-insensitive and read-only. Every case still reads forward
			// only, one row at a time.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// first, lastId and the group list hold the state of the grouping cases. Each call
			// runs exactly one case, so this state is never shared between cases.
			boolean first = true;
			int lastId = -1;
			int revnr = -1;
			String longName = "";
			String string_param1 = "";
			ArrayList groupArrayList = null;
			int int_param1 = -1; 
			int int_param2 = -1;
			int int_param3 = -1;
			int int_param4 = 0;
			int int_param5 = -1;
			int int_param6 = -1;
			int int_param7 = -1;
			int int_param8 = -1;
			int int_param9 = -1;
			int int_param10 = -1;
			int int_param11 = -1;
			int int_param12 = -1;
			int int_param13 = -1;
			int int_param14 = -1;
			int int_param15 = -1;
			int int_param16 = -1;
			int int_param17 = -1;
			double double_param1 = -1;
			boolean bool_param9 = false;
			boolean bool_param10 = false;
			boolean bool_param11 = false;
			String string_param4 = "";
			String string_param5 = "";
			short short_param1 = 0;
			short short_param2 = 0;
			short short_param3 = 0;
			short short_param4 = 0;
			short short_param5 = 0;
			short short_param6 = 0;
			short short_param7 = 0;
			short short_param8 = 0;
			String String_param1 = "";
			String String_param2 = "";
			String String_param3 = "";
			boolean boolean_param1 = false;
			boolean boolean_param2 = false;
			long long_param1 = 0;
			long long_param2 = 0;
			
			switch(qryId)
			{
				case 1004:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDTYPE...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				result.put(int_param1, new DescriptorAndTypeEntry(string_param1, short_param1));
																			}
														break;
				case 1005:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPRIORITY...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				short_param2 = rs.getShort(4);
																				result.put(int_param1, new NameStatusPriorityDescriptor(string_param1, short_param1, short_param2));
																			}
														break;

				case 1000:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_ID...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				int_param2 = rs.getInt(2);
																				
																				result.put(int_param1, new CIdDescriptor(int_param2));
																			}
														break;

				case 1001:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				
																				result.put(int_param1, new CNameDescriptor(string_param1));
																			}
														break;
														
				case 1009:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYANDPRIORITY...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				short_param2 = rs.getShort(4);
																				short_param3 = rs.getShort(5);
																				short_param4 = rs.getShort(6);
																				result.put(int_param1, new DefectDetails(string_param1, short_param1, short_param2, short_param3, short_param4));
																		}
														break;

				case 1008:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEDESCRIPTIONSTATUSANDPRIORITY...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				String_param1 = rs.getString(2);
																				String_param2 = rs.getString(3);
																				short_param1 = rs.getShort(4);
																				short_param2 = rs.getShort(5);
																				result.put(int_param1, new NameDescriptionStatusPriorityDescriptor(String_param1, String_param2, short_param1, short_param2));
																			}
														break;

				case 1011:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				double_param1 = rs.getDouble(3);
																				short_param1 = rs.getShort(4);
																				result.put(int_param1, new ProgressSummary(string_param1, double_param1, short_param1));
																			}
														break;

				case 1010:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSPRIORITYANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				
																				short_param1 = rs.getShort(3);
																				short_param2 = rs.getShort(4);
																				// Column 5 is read with getShort, so any fractional
																				// part is lost before it is widened to double. For
																				// example, 42.7 becomes 42.0. Case 1013 reads its
																				// progress with getDouble instead.
																				double_param1 = rs.getShort(5);
																				// The last argument is the fixed literal 100 for
																				// every row, not a value taken from the row.
																				result.put(int_param1, new DefectSummary(string_param1, short_param1, short_param2, double_param1, 100));
																			}
														break;

				case 1012:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEPRIORITYANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				short_param1 = rs.getShort(3);
																				// Progress is read with getShort here as well, so
																				// the value stored in double_param1 is always a
																				// whole number.
																				double_param1 = rs.getShort(4);
																				short_param2 = rs.getShort(5);
																				result.put(int_param1, new NamePriorityProgressDescriptor(string_param1, short_param1, double_param1, short_param2));
																			}
														break;
																			
				case 1013:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPROGRESS...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				string_param1 = rs.getString(2);
																				
																				short_param1 = rs.getShort(3);
																				double_param1 = rs.getDouble(4);
																				short_param2 = rs.getShort(5);
																				result.put(int_param1, new SprintSummary(string_param1, short_param1, double_param1, short_param2));
																			}
														break;

				case 1002:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDARRAY...");
														rs = stmt.executeQuery(query);
														// consecutive rows sharing the same id are grouped into one entry
														while(rs.next())	{   
																				if(first)	{
																									first = false;
																									group_operation = true;
																									groupArrayList = new ArrayList();
																									groupArrayList.add(rs.getInt(2));
																									lastId = rs.getInt(1);
																								}
																				else	{
																							if(lastId == rs.getInt(1))
																								groupArrayList.add(rs.getInt(2));
																							else	{
																										// When the id changes, the finished group for the
																										// previous id is stored. A new list is then started
																										// with the current row, so no row is dropped at the
																										// boundary.
																										result.put(lastId, new CIdArrayDescriptor(groupArrayList));
																										groupArrayList = new ArrayList();
																										groupArrayList.add(rs.getInt(2));
																										lastId = rs.getInt(1);
																									}
																						}
																				
																			}
														// The loop stores a group only when it sees a new
														// id, so the last group has to be stored here after
														// the loop.
														if(group_operation)
															result.put(lastId, new CIdArrayDescriptor(groupArrayList));
														break;

				case 1003:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDIDARRAY...");
														rs = stmt.executeQuery(query);
														// rows are grouped by id; a null third column adds no element to the group
														while(rs.next())	{   
																				if(first)	{
																									first = false;
																									group_operation = true;
																									groupArrayList = new ArrayList();
																									// getObject is checked because getInt returns 0 for
																									// SQL NULL. Without this check a missing id would be
																									// added to the list as 0.
																									if(rs.getObject(3) != null)
																										groupArrayList.add(rs.getInt(3));
																									lastId = rs.getInt(1);
																									longName = rs.getString(2);
																								}
																				else	{
																							if(lastId == rs.getInt(1))	{
																								if(rs.getObject(3) != null)
																									groupArrayList.add(rs.getInt(3));
																							}
																							else	{
																										result.put(lastId, new CNameAndIdArrayDescriptor(longName, groupArrayList));
																										groupArrayList = new ArrayList();
																										if(rs.getObject(3) != null)
																											groupArrayList.add(rs.getInt(3));
																										lastId = rs.getInt(1);
																										longName = rs.getString(2);
																									}
																						}
																				
																			}
														if(group_operation)
															result.put(lastId, new CNameAndIdArrayDescriptor(longName, groupArrayList));
														break;

				case 1014:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
														"[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDANDNAME...");
														rs = stmt.executeQuery(query);
														while(rs.next())	{	
																				int_param1 = rs.getInt(1);
																				int_param2 = rs.getInt(2);
																				String_param1 = rs.getString(3);
																				// entries referring to themselves are skipped
																				if(int_param1 != int_param2)
																					result.put(int_param1, new CIdAndNameDescriptor(int_param2, String_param1));
																			}
														break;

				case 1020: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USERS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															// Flags stored as integers count as true only when
															// they equal exactly 1. Any other value, including
															// NULL (which reads as 0), counts as false.
															boolean_param1 = (rs.getInt(3) == 1);
															boolean_param2 = (rs.getInt(4) == 1);	
															String_param2 = rs.getString(5);
															result.put(int_param1, new UserDescriptor(String_param1, boolean_param1, boolean_param2, String_param2));
														}
									break;		

				case 1022: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_ABSENCE_CALENDARS...");
									rs = stmt.executeQuery(query);
									ArrayList absenceList = null;
									// Absence rows are grouped by column 1 in the same way as case
									// 1002, so they must arrive sorted or clustered by that
									// column.
									while(rs.next())
									{
										short_param1 = rs.getShort(2);
										String_param1 = rs.getString(3);
										String_param2 = rs.getString(4);
										short_param2 = rs.getShort(5);

										if(first)	{
														first = false;
														group_operation = true;
														absenceList = new ArrayList();
														absenceList.add(new AbsenceEntry(short_param1, String_param1, String_param2, short_param2));
														// lastId is read after the entry is built. The
														// column values for this row are already held in the
														// locals, so the order does not change the outcome.
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														absenceList.add(new AbsenceEntry(short_param1, String_param1, String_param2, short_param2));
													else	{
																result.put(lastId, new AbsenceCalendarDescriptor(absenceList));
																absenceList = new ArrayList();
																absenceList.add(new AbsenceEntry(short_param1, String_param1, String_param2, short_param2));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new AbsenceCalendarDescriptor(absenceList));
									break;

				case 1023: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_HOLIDAY_CALENDARS...");
									rs = stmt.executeQuery(query);
									ArrayList holidayList = null;
									// Holiday rows are grouped by column 1 like the other grouping
									// cases, and each group becomes one calendar descriptor.
									while(rs.next())
									{
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);

										if(first)	{
														first = false;
														group_operation = true;
														holidayList = new ArrayList();
														holidayList.add(new HolidayEntry(String_param1, String_param2));
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														holidayList.add(new HolidayEntry(String_param1, String_param2));
													else	{
																result.put(lastId, new HolidayCalendarDescriptor(holidayList));
																holidayList = new ArrayList();
																holidayList.add(new HolidayEntry(String_param1, String_param2));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new HolidayCalendarDescriptor(holidayList));
									break;

				case 1061: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_PROJECTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															result.put(int_param1, new CNameDescriptor(String_param1));
														}
									break;		

				case 1063: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPRINTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															short_param1 = rs.getShort(3);
															result.put(int_param1, new SprintData(String_param1, short_param1));
														}
									break;	

				case 1064: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TASKS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{
															int_param1 = rs.getInt(1);
															String_param1 = rs.getString(2);
															double_param1 = rs.getDouble(3);
															boolean_param1 = (rs.getInt(4) == 1);
															result.put(int_param1, new TaskRecord(String_param1, double_param1, boolean_param1));
														}
									break;	

				case 1072:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
									"[sql query eng ]  ", "   > executing GET_ALL_TEST_BOOLEAN_ATTRIBUTES...");
									rs = stmt.executeQuery(query);
									HashMap hmpbool = null;
									// Attributes are grouped per id into a map keyed by attribute
									// name. If an id has the same name on two rows, the later row
									// replaces the earlier one.
									while(rs.next())
									{ 
										 String_param1 = rs.getString(2);
										 boolean_param1 = (rs.getInt(3) == 1);
										 boolean_param2 = (rs.getInt(4) == 1);
										 
										if(first)	{
														first = false;
														group_operation = true;
														hmpbool = new HashMap();
														// The leading short marks the attribute kind: this
														// case uses 3, the string case uses 1 and the
														// integer case uses 2.
														hmpbool.put(String_param1, new CTestAttribute((short) 3, String_param1, Boolean.valueOf(boolean_param1), boolean_param2));
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														 hmpbool.put(String_param1, new CTestAttribute((short) 3, String_param1, Boolean.valueOf(boolean_param1), boolean_param2));
													else	{
																result.put(lastId, new AttributesDescriptor(hmpbool));
																hmpbool = new HashMap();
																hmpbool.put(String_param1, new CTestAttribute((short) 3, String_param1, Boolean.valueOf(boolean_param1), boolean_param2));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new AttributesDescriptor(hmpbool));
									break;	

				case 1073:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
									"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_STRING_ATTRIBUTES...");
									rs = stmt.executeQuery(query);
									HashMap hstr = null;
									while(rs.next())
									{
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										boolean_param1 = (rs.getInt(4) == 1);	

										if(first)	{
														first = false;
														group_operation = true;
														hstr = new HashMap();
														hstr.put(String_param1, new CTestAttribute((short) 1, String_param1, String_param2, boolean_param1));
														lastId = rs.getInt(1);
													}
										else	{
													if(lastId == rs.getInt(1))
														 hstr.put(String_param1, new CTestAttribute((short) 1, String_param1, String_param2, boolean_param1));
													else	{
																result.put(lastId, new AttributesDescriptor(hstr));
																hstr = new HashMap();
																hstr.put(String_param1, new CTestAttribute((short) 1, String_param1, String_param2, boolean_param1));
																lastId = rs.getInt(1);
															}
												}
									}
									if(group_operation)
										result.put(lastId, new AttributesDescriptor(hstr));
									break;	

				case 1074:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
									"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_INTEGER_ATTRIBUTES...");
									rs = stmt.executeQuery(query);
									HashMap hmpint = null;
									while(rs.next())	
													{
														String_param1 = rs.getString(2);
														String_param2 = rs.getString(3);
														boolean_param1 = (rs.getInt(4) == 1);	

														if(first)	{
																		first = false;
																		group_operation = true;
																		hmpint = new HashMap();
																		// The integer attribute value is read with getString
																		// and passed on as a String. It is not parsed here.
																		hmpint.put(String_param1, new CTestAttribute((short) 2, String_param1, String_param2, boolean_param1)); 																																
																		lastId = rs.getInt(1);
																	}
														else	{
																	if(lastId == rs.getInt(1))
																		 hmpint.put(String_param1, new CTestAttribute((short) 2, String_param1, String_param2, boolean_param1)); 																																
																	else	{
																				result.put(lastId, new AttributesDescriptor(hmpint));
																				hmpint = new HashMap();
																				hmpint.put(String_param1, new CTestAttribute((short) 2, String_param1, String_param2, boolean_param1));
																				lastId = rs.getInt(1);
																			}
																}
													}
														if(group_operation)
															result.put(lastId, new AttributesDescriptor(hmpint));
														break;	

				case 1040: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_DOCUMENTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										boolean_param1 = (rs.getInt(3) == 1);
										// Column 4 is read only when the flag in column 3 is 1.
										// Otherwise -1 is stored and column 4 is ignored.
										int_param2 = boolean_param1 ? rs.getInt(4) : -1;
										short_param1 = rs.getShort(5);
										result.put(int_param1, new FreezeStatusDescriptor(String_param1, boolean_param1, int_param2, short_param1));
									}
									break;		

				case 1032: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_REQUIREMENTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										short_param2 = rs.getShort(4);
										short_param3 = rs.getShort(5);
										short_param4 = rs.getShort(6);
										short_param5 = rs.getShort(7);
										// The two trailing arguments are the fixed values -1 and
										// "" for every row; they do not come from the row.
										result.put(int_param1, new RequirementData(String_param1, short_param1, short_param2, short_param3, short_param4, short_param5, -1, ""));
									}
									break;		

				case 1033: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_REQUIREMENTS_EXPORT...");
									rs = stmt.executeQuery(query);
									while(rs.next())	
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										short_param2 = rs.getShort(4);
										short_param3 = rs.getShort(5);
										short_param4 = rs.getShort(6);
										short_param5 = rs.getShort(7);
										short_param6 = rs.getShort(8);
										short_param7 = rs.getShort(9);
										short_param8 = rs.getShort(10);
										// This case reads three more short columns than case 1032,
										// so its query must return ten columns.
										result.put(int_param1, new RequirementData(String_param1, short_param1, short_param2, short_param3, short_param4, short_param5, short_param6, short_param7, short_param8, -1, ""));
									}
									break;		

				case 1034: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPECIFICATIONS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										short_param2 = rs.getShort(4);
										short_param3 = rs.getShort(5);
										short_param4 = rs.getShort(6);
										result.put(int_param1, new SpecificationData(String_param1, short_param1, short_param2, short_param3, short_param4));
									}
									break;		

				case 1030: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
													{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										short_param1 = rs.getShort(4);
										short_param2 = rs.getShort(5);
										result.put(int_param1, new SutRecord(String_param1, String_param2, short_param1, short_param2));
																				}
									break;		

				case 1031: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUT_RESULTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										int_param2 = rs.getInt(2);
										int_param3 = rs.getInt(3);
										int_param4 = rs.getInt(4);
										int_param5 = rs.getInt(5);
										int_param6 = rs.getInt(6);
										// Column 1 is the key and columns 2 to 6 go to the
										// descriptor in order, so a query that returns its counts
										// in a different order fills the wrong fields.
										result.put(int_param1, new CResultsDescriptor(int_param2, int_param3, int_param4, int_param5, int_param6));
									}
									break;		

				case 1038: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SESSIONS_PROGRESS...");
									rs = stmt.executeQuery(query);
									
									while(rs.next())
									{
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										String_param3 = rs.getString(4);
										short_param1 = rs.getShort(5);
										int_param2 = rs.getInt(6);
										int_param3 = rs.getInt(7);
										int_param4 = rs.getInt(8);
										int_param5 = rs.getInt(9);
										int_param6 = rs.getInt(10);
										int_param7 = rs.getInt(11);
										int_param8 = rs.getInt(12);
										int_param9 = rs.getInt(13);
										int_param10 = rs.getInt(14);
										int_param11 = rs.getInt(15);
										short_param2 = rs.getShort(16);
										short_param3 = rs.getShort(17);
										// This case reads 17 columns in a fixed order. Changing
										// the query's column order breaks the mapping without any
										// error.
										result.put(int_param1, new SessionProgressDescriptor(String_param1, String_param2, String_param3, short_param1, int_param2, int_param3, int_param4, int_param5, int_param6, int_param7, int_param8, int_param9, int_param10, int_param11, short_param2, short_param3));
									}
																				
									break;

				case 1035: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_CAMPAIGNS...");

									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										result.put(int_param1, new CampaignDescriptor(String_param1, short_param1));
									}
									break;		

				case 1036: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_CAMPAIGNSESSIONS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										result.put(int_param1, new SessionRecord(String_param1, short_param1));
									}
									break;		

				case 1037: 
									CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_EXPLORATORYSESSIONS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										String_param2 = rs.getString(4);
										String_param3 = rs.getString(5);
										result.put(int_param1, new ExplorationRecord(String_param1, short_param1, String_param2, String_param3));
									}
									break;		

				case 1096: 
									CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_EXPLORATORYSESSIONS_PROGRESS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										short_param1 = rs.getShort(3);
										String_param2 = rs.getString(4);
										String_param3 = rs.getString(5);
										// This case reads the same columns and builds the same
										// record as case 1037. Only the trace text is different.
										result.put(int_param1, new ExplorationRecord(String_param1, short_param1, String_param2, String_param3));
									}
									break;		
				
				case 1039: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_AGENTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										String_param2 = rs.getString(3);
										long_param1 = rs.getLong(4);
										long_param2 = rs.getLong(5);
										// Column 1 is read a second time here, as a string, and
										// passed as the first argument. The project name is
										// concatenated with "", so a null name becomes the text
										// "null" rather than a null reference.
										short currStatus = AgentStatusCalculator.getStatus(rs.getString(1), "" + AppContext.currentProjectName, long_param1, long_param2);
										result.put(int_param1, new AgentInfo(String_param1, String_param2, currStatus ));
									}
									break;			
									
				case 1071: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTS...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(2);
										// This writes a field rather than a local, so after the
										// call loadState holds column 3 of the last row read. It
										// keeps its earlier value if there are no rows.
										loadState = rs.getInt(3);
										short_param1 = rs.getShort(4);
										short_param2 = rs.getShort(5);
										short_param3 = rs.getShort(6);
										short_param4 = rs.getShort(7);
										int_param2 = rs.getInt(8);
										result.put(int_param1, new TestDetails(String_param1, loadState, short_param1, short_param2, short_param3, short_param4, int_param2));
									}
									break;		

				case 1095: CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SCHEDULES...");
									rs = stmt.executeQuery(query);
									while (rs.next()) {
														int_param1 = rs.getInt(1);
														String_param1 = rs.getString(2);
														String_param2 = rs.getString(3);
														result.put(int_param1, new ScheduleDescriptor(String_param1, String_param2));
													}
												break;
														
				// The two query ids share one row layout and one descriptor type.
				case 1083:
				case 1084:	CTraceUtils.trace((short) 4, AppContext.traceLevel, true, 
							"[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTCASES/FUNCTION_GET_ALL_RTESTCASES...");
									rs = stmt.executeQuery(query);
									while(rs.next())	{	
										int_param1 = rs.getInt(1);
										String_param1 = rs.getString(3);
										boolean_param1 = rs.getBoolean(4);
										boolean_param2 = rs.getBoolean(5);
										short_param1 = rs.getShort(6);
										// Column 2 is read inline, and the booleans are converted
										// to 1 or 0 for the descriptor.
										result.put(int_param1, new ReusableTestcaseData(rs.getInt(2), String_param1, boolean_param1 ? 1 : 0, boolean_param2 ? 1: 0,  short_param1 ));
									}
									break;		

				// An unknown id is only traced. No query is run and the map comes back empty.
				default:	CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
							"[thread utils  ]  ", "SQL Function Id " + qryId + " not found !");
									break;
			}
		} 
		catch (SQLException ex) 
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
			ex.printStackTrace();
			// After an SQL failure the map is still returned as filled so far, so callers can
			// receive partial data together with the restart prompt.
			ErrorHandler2.promptRestartOnSqlError();
		}
		catch(Exception e)
		{
        	CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
          	e.printStackTrace();
        	ErrorHandler2.promptRestartOnSqlError();
		}
		finally 
		{
			// The result set and statement are closed one at a time, so a failure closing the
			// result set still lets the statement close.
			if(rs != null)
				try { rs.close(); } catch (SQLException ex1) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			if(stmt != null) 
				try { stmt.close(); } catch (SQLException ex1) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex1.getMessage()); 
					ErrorHandler2.promptRestartOnSqlError();
				}
		}
        
       	// The connection is released after the finally block. It is not released if an Error, or
       	// an exception thrown from a close handler, leaves the method early. If getConnection
       	// threw, conn is still null when it is passed here.
       	AppContext.connectionFactory.freeConnection(conn);
		return result;
    }
}
