package acme;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Vector;

public class DatabaseInserter
     implements ImportTask, SqlScriptRunner {

	public int addLinks(String linkTableName, String tableName, String fieldNameRef, String idRef, String fieldNameAdder, Vector idAdders)
	{
		if (tableName!=null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					String insertQuery;
	
					insertQuery= CSqlUtils.computeStatement(
						"INSERT INTO #link_table_name# "+
						"(#reference_field_name#, #target_field_name#) "+
						"SELECT #reference_field_value#, lid "+
						"FROM "+
						"( " +
						"      SELECT #target_field_name# AS lid " +
						"     FROM #target_table_name# " +
						"      WHERE #target_fields_value# " +
						"     ) tmp_left "+
						"     LEFT JOIN "+
						"     ( "+
						"      SELECT #target_field_name# AS rid " +
						"     FROM #link_table_name# " +
						"      WHERE #reference_field_name# = #reference_field_value# " +
						"     ) tmp_right "+
						"     ON tmp_left.lid = tmp_right.rid "+
						"WHERE tmp_right.rid IS NULL",
						new String[][]{
								{ "#link_table_name#", linkTableName },
								{ "#target_table_name#", tableName },
								{ "#reference_field_name#", fieldNameRef },
								{ "#reference_field_value#", idRef },
								{ "#target_field_name#", fieldNameAdder },
								{ "#target_fields_value#",
									CConversionUtils.splitVectorIntegerToMultipleInClause
									(AppSettings.activeTabIndex,
											idAdders, fieldNameAdder, false)
								}
						});
	
					Vector vv= new Vector();
					vv.addElement(insertQuery);
	
					returnValue= executeBatchUpdate((short) 2, vv);
	
					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}
	
					if (true)
					{
						// enable into tag(link_id);
	
						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});
	
						vv= new Vector();
						vv.addElement(insertTag);
	
						returnValue= executeBatchUpdate((short) 2, vv);
	
						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					Vector queryStrings= new Vector();
	
					if (AppSettings.activeTabIndex == 1
							|| AppSettings.activeTabIndex == 4)
					{
						queryStrings= CSqlUtils.computeMultipleStatement(
								("INSERT INTO #link_table_name# "+
										"(#reference_field_name#, #target_field_name#) "+
										"SELECT #reference_field_value#, lid "+
										"FROM "+
										"(" +
										" #LOOP_START#"+
										" SELECT #target_fields_value# AS lid "+
										"#LOOP_STOP#" +
										"     ) tmp_left "+
										"     LEFT JOIN "+
										"     ( "+
										"      SELECT #target_field_name# AS rid " +
										"     FROM #link_table_name# " +
										"      WHERE #reference_field_name# = #reference_field_value# " +
										"     ) tmp_right "+
										"     ON tmp_left.lid = tmp_right.rid "+
										"WHERE tmp_right.rid IS NULL").
								replaceAll("#link_table_name#", linkTableName).
								replaceAll("#reference_field_name#", fieldNameRef).
								replaceAll("#target_field_name#", fieldNameAdder).
								replaceAll("#reference_field_value#", idRef),
								"#target_fields_value#",
								idAdders, "UNION"
						);
					} else
						if (AppSettings.activeTabIndex == 2)
						{
							queryStrings= CSqlUtils.computeMultipleStatement(
									("INSERT INTO #link_table_name# "+
											"(#reference_field_name#, #target_field_name#) "+
											"SELECT #reference_field_value#, lid "+
											"FROM "+
											"(" +
											" #LOOP_START#"+
											" SELECT #target_fields_value# AS lid "+
											"FROM DUAL "+
											"#LOOP_STOP#" +
											"     ) tmp_left "+
											"     LEFT JOIN "+
											"     ( "+
											"      SELECT #target_field_name# AS rid " +
											"     FROM #link_table_name# " +
											"      WHERE #reference_field_name# = #reference_field_value# " +
											"     ) tmp_right "+
											"     ON tmp_left.lid = tmp_right.rid "+
											"WHERE tmp_right.rid IS NULL").
									replaceAll("#link_table_name#", linkTableName).
									replaceAll("#reference_field_name#", fieldNameRef).
									replaceAll("#target_field_name#", fieldNameAdder).
									replaceAll("#reference_field_value#", idRef),
									"#target_fields_value#",
									idAdders, "UNION ALL"
							);
						} else
							if (AppSettings.activeTabIndex == 3)
							{
								queryStrings= CSqlUtils.computeMultipleStatement(
										("INSERT INTO #link_table_name# "+
												"(#reference_field_name#, #target_field_name#) "+
												"SELECT #reference_field_value#, lid "+
												"FROM "+
												"(" +
												" #LOOP_START#"+
												" SELECT #target_fields_value# AS lid "+
												"#LOOP_STOP#" +
												"     ) tmp_left "+
												"     LEFT JOIN "+
												"     ( "+
												"      SELECT #target_field_name# AS rid " +
												"     FROM #link_table_name# " +
												"      WHERE #reference_field_name# = #reference_field_value# " +
												"     ) tmp_right "+
												"     ON tmp_left.lid = tmp_right.rid "+
												"WHERE tmp_right.rid IS NULL").
										replaceAll("#link_table_name#", linkTableName).
										replaceAll("#reference_field_name#", fieldNameRef).
										replaceAll("#target_field_name#", fieldNameAdder).
										replaceAll("#reference_field_value#", idRef),
										"#target_fields_value#",
										idAdders, "UNION ALL"
								);					
							}
				
					returnValue= executeBatchUpdate((short) 2, queryStrings);
	
					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}
	
					if (true)
					{
						// enable into tag(link_id);
	
						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});
	
						Vector vv= new Vector();
						vv.addElement(insertTag);
	
						returnValue= executeBatchUpdate((short) 2, vv);
	
						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		}
	}
	
	public int addIndexedLinks(String fieldNameIndex, String idIndex, String linkTableName, String tableName, String fieldNameRef, String idRef, String fieldNameAdder, Vector idAdders)
	{
		if (tableName!=null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					String insertQuery;

					// create into index(link_id)
					insertQuery= CSqlUtils.computeStatement(
						"INSERT INTO #link_table_name# "+
						"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
						"SELECT #reference_field_value#, lid, #index_field_value# "+
						"FROM "+
						"( " +
						"      SELECT #target_field_name# AS lid " +
						"     FROM #target_table_name# " +
						"      WHERE #target_fields_value# " +
						"     ) tmp_left "+
						"     LEFT JOIN "+
						"     ( "+
						"      SELECT #target_field_name# AS rid " +
						"     FROM #link_table_name# " +
						"      WHERE #reference_field_name# = #reference_field_value# " +
						"      AND #index_field_name# = #index_field_value# " +
						"     ) tmp_right "+
						"     ON tmp_left.lid = tmp_right.rid "+
						"WHERE tmp_right.rid IS NULL",
						new String[][]{
								{ "#link_table_name#", linkTableName },
								{ "#target_table_name#", tableName },
								{ "#reference_field_name#", fieldNameRef },
								{ "#reference_field_value#", idRef },
								{ "#target_field_name#", fieldNameAdder },
								{ "#target_fields_value#",
									CConversionUtils.splitVectorIntegerToMultipleInClause
									(AppSettings.activeTabIndex,
											idAdders, fieldNameAdder, false)
								},
								{ "#index_field_name#", fieldNameIndex },
								{ "#index_field_value#", idIndex },
						});
					System.out.println("- - -  create mising links: "+insertQuery);

					Vector vv= new Vector();
					vv.addElement(insertQuery);

					returnValue= executeBatchUpdate((short) 2, vv);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #index_field_name# = #index_field_value#"+
								" AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										},
										{ "#index_field_name#", fieldNameIndex },
										{ "#index_field_value#", idIndex },
								});
						System.out.println("- - -  enable mising links: "+insertTag);

						vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add external "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");
			
			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					Vector queryStrings= new Vector();

					if (AppSettings.activeTabIndex == 1
							|| AppSettings.activeTabIndex == 4)
					{
						queryStrings= CSqlUtils.computeMultipleStatement(
								("INSERT INTO #link_table_name# "+
										"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
										"SELECT #reference_field_value#, lid, #index_field_value# "+
										"FROM "+
										"(" +
										" #LOOP_START#"+
										" SELECT #target_fields_value# AS lid "+
										"#LOOP_STOP#" +
										"     ) tmp_left "+
										"     LEFT JOIN "+
										"     ( "+
										"      SELECT #target_field_name# AS rid " +
										"     FROM #link_table_name# " +
										"      WHERE #reference_field_name# = #reference_field_value# " +
										"      AND #index_field_name# = #index_field_value# "+
										"     ) tmp_right "+
										"     ON tmp_left.lid = tmp_right.rid "+
										"WHERE tmp_right.rid IS NULL").
								replaceAll("#link_table_name#", linkTableName).
								replaceAll("#reference_field_name#", fieldNameRef).
								replaceAll("#target_field_name#", fieldNameAdder).
								replaceAll("#reference_field_value#", idRef).
								replaceAll("#index_field_name#", fieldNameIndex).
								replaceAll("#index_field_value#", idIndex),
								"#target_fields_value#",
								idAdders, "UNION"
						);
					} else
						if (AppSettings.activeTabIndex == 2)
						{
							queryStrings= CSqlUtils.computeMultipleStatement(
									("INSERT INTO #link_table_name# "+
											"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
											"SELECT #reference_field_value#, lid, #index_field_value# "+
											"FROM "+
											"(" +
											" #LOOP_START#"+
											" SELECT #target_fields_value# AS lid "+
											"FROM DUAL "+
											"#LOOP_STOP#" +
											"     ) tmp_left "+
											"     LEFT JOIN "+
											"     ( "+
											"      SELECT #target_field_name# AS rid " +
											"     FROM #link_table_name# " +
											"      WHERE #reference_field_name# = #reference_field_value# " +
											"      AND #index_field_name# = #index_field_value# "+
											"     ) tmp_right "+
											"     ON tmp_left.lid = tmp_right.rid "+
											"WHERE tmp_right.rid IS NULL").
									replaceAll("#link_table_name#", linkTableName).
									replaceAll("#reference_field_name#", fieldNameRef).
									replaceAll("#target_field_name#", fieldNameAdder).
									replaceAll("#reference_field_value#", idRef).
									replaceAll("#index_field_name#", fieldNameIndex).
									replaceAll("#index_field_value#", idIndex),
									"#target_fields_value#",
									idAdders, "UNION ALL"
							);
						} else
							if (AppSettings.activeTabIndex == 3)
							{
								queryStrings= CSqlUtils.computeMultipleStatement(
										("INSERT INTO #link_table_name# "+
												"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
												"SELECT #reference_field_value#, lid, #index_field_value# "+
												"FROM "+
												"(" +
												" #LOOP_START#"+
												" SELECT #target_fields_value# AS lid "+
												"#LOOP_STOP#" +
												"     ) tmp_left "+
												"     LEFT JOIN "+
												"     ( "+
												"      SELECT #target_field_name# AS rid " +
												"     FROM #link_table_name# " +
												"      WHERE #reference_field_name# = #reference_field_value# " +
												"      AND #index_field_name# = #index_field_value# "+
												"     ) tmp_right "+
												"     ON tmp_left.lid = tmp_right.rid "+
												"WHERE tmp_right.rid IS NULL").
										replaceAll("#link_table_name#", linkTableName).
										replaceAll("#reference_field_name#", fieldNameRef).
										replaceAll("#target_field_name#", fieldNameAdder).
										replaceAll("#reference_field_value#", idRef).
										replaceAll("#index_field_name#", fieldNameIndex).
										replaceAll("#index_field_value#", idIndex),
										"#target_fields_value#",
										idAdders, "UNION ALL"
								);					
							}
				
					returnValue= executeBatchUpdate((short) 2, queryStrings);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #index_field_name# = #index_field_value#"+
								" AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										},
										{ "#index_field_name#", fieldNameIndex },
										{ "#index_field_value#", idIndex },
								});

						Vector vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		}
	}

	public int addDoubleIndexedLinks(String fieldNameIndex1, String idIndex1, String fieldNameIndex2, String idIndex2, String linkTableName, String tableName, String fieldNameRef, String idRef, String fieldNameAdder, Vector idAdders)
	{
		if (tableName!=null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					String insertQuery;

					insertQuery= CSqlUtils.computeStatement(
							"INSERT INTO #link_table_name# "+
							"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
							"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
							"FROM "+
							"( " +
							"      SELECT #target_field_name# AS lid " +
							"     FROM #target_table_name# " +
							"      WHERE #target_fields_value# " +
							"     ) tmp_left "+
							"     LEFT JOIN "+
							"     ( "+
							"      SELECT #target_field_name# AS rid " +
							"     FROM #link_table_name# " +
							"      WHERE #reference_field_name# = #reference_field_value# " +
							"      AND #index_field_name1# = #index_field_value1# "+
							"      AND #index_field_name2# = #index_field_value2# "+
							"     ) tmp_right "+
							"     ON tmp_left.lid = tmp_right.rid "+
							"WHERE tmp_right.rid IS NULL",
							new String[][]{
									{ "#link_table_name#", linkTableName },
									{ "#target_table_name#", tableName },
									{ "#reference_field_name#", fieldNameRef },
									{ "#reference_field_value#", idRef },
									{ "#target_field_name#", fieldNameAdder },
									{ "#target_fields_value#",
										CConversionUtils.splitVectorIntegerToMultipleInClause
										(AppSettings.activeTabIndex,
												idAdders, fieldNameAdder, false)
									},
									{ "#index_field_name1#", fieldNameIndex1 },
									{ "#index_field_value1#", idIndex1 },
									{ "#index_field_name2#", fieldNameIndex2 },
									{ "#index_field_value2#", idIndex2 },
							});

					Vector vv= new Vector();
					vv.addElement(insertQuery);

					returnValue= executeBatchUpdate((short) 2, vv);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});

						vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					Vector queryStrings= new Vector();

					if (AppSettings.activeTabIndex == 1
							|| AppSettings.activeTabIndex == 4)
					{
						queryStrings= CSqlUtils.computeMultipleStatement(
								("INSERT INTO #link_table_name# "+
										"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
										"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
										"FROM "+
										"(" +
										" #LOOP_START#"+
										" SELECT #target_fields_value# AS lid "+
										"#LOOP_STOP#" +
										"     ) tmp_left "+
										"     LEFT JOIN "+
										"     ( "+
										"      SELECT #target_field_name# AS rid " +
										"     FROM #link_table_name# " +
										"      WHERE #reference_field_name# = #reference_field_value# " +
										"      AND #index_field_name1# = #index_field_value1# "+
										"      AND #index_field_name2# = #index_field_value2# "+
										"     ) tmp_right "+
										"     ON tmp_left.lid = tmp_right.rid "+
										"WHERE tmp_right.rid IS NULL").
								replaceAll("#link_table_name#", linkTableName).
								replaceAll("#reference_field_name#", fieldNameRef).
								replaceAll("#target_field_name#", fieldNameAdder).
								replaceAll("#reference_field_value#", idRef).
								replaceAll("#index_field_name1#", fieldNameIndex1).
								replaceAll("#index_field_value1#", idIndex1).
								replaceAll("#index_field_name2#", fieldNameIndex2).
								replaceAll("#index_field_value2#", idIndex2),								
								"#target_fields_value#",
								idAdders, "UNION"
						);
					} else
						if (AppSettings.activeTabIndex == 2)
						{
							queryStrings= CSqlUtils.computeMultipleStatement(
									("INSERT INTO #link_table_name# "+
											"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
											"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
											"FROM "+
											"(" +
											" #LOOP_START#"+
											" SELECT #target_fields_value# AS lid "+
											"FROM DUAL "+
											"#LOOP_STOP#" +
											"     ) tmp_left "+
											"     LEFT JOIN "+
											"     ( "+
											"      SELECT #target_field_name# AS rid " +
											"     FROM #link_table_name# " +
											"      WHERE #reference_field_name# = #reference_field_value# " +
											"      AND #index_field_name1# = #index_field_value1# "+
											"      AND #index_field_name2# = #index_field_value2# "+
											"     ) tmp_right "+
											"     ON tmp_left.lid = tmp_right.rid "+
											"WHERE tmp_right.rid IS NULL").
									replaceAll("#link_table_name#", linkTableName).
									replaceAll("#reference_field_name#", fieldNameRef).
									replaceAll("#target_field_name#", fieldNameAdder).
									replaceAll("#reference_field_value#", idRef).
									replaceAll("#index_field_name1#", fieldNameIndex1).
									replaceAll("#index_field_value1#", idIndex1).
									replaceAll("#index_field_name2#", fieldNameIndex2).
									replaceAll("#index_field_value2#", idIndex2),									
									"#target_fields_value#",
									idAdders, "UNION ALL"
							);
						} else
							if (AppSettings.activeTabIndex == 3)
							{
								queryStrings= CSqlUtils.computeMultipleStatement(
										("INSERT INTO #link_table_name# "+
												"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
												"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
												"FROM "+
												"(" +
												" #LOOP_START#"+
												" SELECT #target_fields_value# AS lid "+
												"#LOOP_STOP#" +
												"     ) tmp_left "+
												"     LEFT JOIN "+
												"     ( "+
												"      SELECT #target_field_name# AS rid " +
												"     FROM #link_table_name# " +
												"      WHERE #reference_field_name# = #reference_field_value# " +
												"      AND #index_field_name1# = #index_field_value1# "+
												"      AND #index_field_name2# = #index_field_value2# "+
												"     ) tmp_right "+
												"     ON tmp_left.lid = tmp_right.rid "+
												"WHERE tmp_right.rid IS NULL").
										replaceAll("#link_table_name#", linkTableName).
										replaceAll("#reference_field_name#", fieldNameRef).
										replaceAll("#target_field_name#", fieldNameAdder).
										replaceAll("#reference_field_value#", idRef).
										replaceAll("#index_field_name1#", fieldNameIndex1).
										replaceAll("#index_field_value1#", idIndex1).
										replaceAll("#index_field_name2#", fieldNameIndex2).
										replaceAll("#index_field_value2#", idIndex2),									
										"#target_fields_value#",
										idAdders, "UNION ALL"
								);					
							}
				
					returnValue= executeBatchUpdate((short) 2, queryStrings);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});

						Vector vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		}
	}

}
