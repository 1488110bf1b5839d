package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

public class TreeNotifier implements ImportTask, SessionQueries, SizeConstants, NumericValues, IConstants, IConstantsResults {

	private final boolean verbose = false;

	public HashMap rootFolders;

	public HashMap campaignNames;

	// per test id: number of test cases whose authoring / development is completed
	HashMap authCompletedCounts;
	HashMap agentsById;

	private boolean loaded = false;

	private HashMap<String, SprintCalendar> loadSprintCalendars(short funId, String query) {
		boolean bHandled = false;
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		// A LinkedHashMap keeps the calendars in the order the query returned them.
		LinkedHashMap<String, SprintCalendar> prints = new LinkedHashMap<String, SprintCalendar>();
		try {
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
			// Only function id 1021 runs the query; any other id logs an error and returns an
			// empty map.
			switch (funId) {
			case 1021:
				bHandled = true;
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ",
						"   > executing FUNCTION_GET_ALL_USER_SPRINT_CALENDARS...");
				rs = stmt.executeQuery(query);
				int projId;
				int sprinId;
				String checkSum;
				short clicCtr;
				String lowDate;
				String highDate;
				short week;
				SprintCalendar sprink;
				while (rs.next()) {
					projId = rs.getInt(1);
					sprinId = rs.getInt(2);
					checkSum = rs.getString(3);
					clicCtr = rs.getShort(4);
					lowDate = rs.getString(5);
					highDate = rs.getString(6);
					week = rs.getShort(7);
					sprink = new SprintCalendar(checkSum, clicCtr, lowDate, highDate, week);
					// Keys join project id and sprint id with an underscore, for example project
					// 12 and sprint 3 give "12_3". A later row with the same pair replaces the
					// earlier calendar, but it keeps the position of the first insertion in the
					// LinkedHashMap.
					prints.put(projId + "_" + sprinId, sprink);
				}
				break;
			} // end switch
			if (!bHandled)
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
						"SQL Function Id " + funId + " not found !");
			// The result set and statement are closed here and again in finally; closing a JDBC
			// object a second time has no effect.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sq) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sq.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
			sq.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		// The connection is freed after the finally block, so an Error thrown inside the try skips
		// this call. When getConnection itself failed, conn is still null here.
		AppContext.connectionFactory.freeConnection(conn);
		return prints;
	}

	public Vector loadTreeNodes(short funId, String query) {
		boolean bHandled = false;
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		Vector trees = new Vector();
		try {
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
			switch (funId) {
			// Only function id 900 runs the query; any other id logs an error and returns an empty
			// vector.
			case 900:
				bHandled = true;
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ",
						"   > executing FUNCTION_GET_TREENODEDATA...");
				rs = stmt.executeQuery(query);
				short objTyp;
				int objId;
				String objNa;
				TreeNode2 node;
				while (rs.next()) {
					objTyp = rs.getShort(1);
					objId = rs.getInt(2);
					objNa = rs.getString(3);
					node = new TreeNode2(objTyp, objId, objNa);
					// contains relies on TreeNode2 equality, so a row repeating an existing node
					// is dropped and the first occurrence keeps its position. Each check scans the
					// whole vector, so loading n rows costs on the order of n squared comparisons.
					if (!trees.contains(node))
						trees.add(node);
				}
				break;
			} // end switch
			if (!bHandled)
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
						"SQL Function Id " + funId + " not found !");
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sq) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sq.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
			sq.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		AppContext.connectionFactory.freeConnection(conn);
		return trees;
	}

	private void loadTestCaseCounts() {
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		// Both maps are replaced on every call, so a failed query leaves them empty or partly
		// filled rather than holding the previous counts.
		authCompletedCounts = new HashMap();
		agentsById = new HashMap();
		int currentTectId = -1;
		int authNo = 0;
		int devNo = 0;
		try {
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
			// The LEFT JOIN keeps tests that have no case; such a row reads NULL status columns as
			// 0 through getShort, so the test gets an entry with count 0.
			rs = stmt.executeQuery(
					"SELECT table_test.test_id, case_id, testcase_auth_completed, testcase_dev_completed FROM table_test LEFT JOIN table_case ON table_test.test_id=table_case.test_id");
			int tectId;
			short authSta;
			short devSta;
			while (rs.next()) {
				tectId = rs.getInt(1);
				authSta = rs.getShort(3);
				devSta = rs.getShort(4);
				// Rows arrive in query order and are grouped by comparing each test id with the
				// previous one, so counts stay correct only while rows of one test id are
				// adjacent. A row whose test id is zero or negative never starts a new group and
				// is added to the current one.
				if (tectId != currentTectId && tectId > 0) {
					// The count of the group just ended is stored before the counters are reset.
					// On the first valid row currentTectId is still -1, so an entry under key -1
					// holding 0 is stored as well.
					if (authNo > 0) {
						authCompletedCounts.put(currentTectId, authNo);
					} else
						authCompletedCounts.put(currentTectId, 0);
					if (devNo > 0) {
						// agentsById receives the number of cases whose development is completed,
						// keyed by test id.
						agentsById.put(currentTectId, devNo);
					} else
						agentsById.put(currentTectId, 0);
					currentTectId = tectId;
					authNo = 0;
					devNo = 0;
					// The row that opens a new group is counted here, after the reset, so it is
					// credited to its own test id and not to the previous one.
					if (authSta == 1)
						authNo++;
					if (devSta == 1)
						devNo++;
				} else {
					if (authSta == 1)
						authNo++;
					if (devSta == 1)
						devNo++;
				}
			} // end while
			// The last group is never followed by a change of id, so it is flushed after the loop.
			// When no row had a positive test id, nothing is stored beyond the empty maps.
			if (currentTectId > 0) {
				if (authNo > 0) {
					authCompletedCounts.put(currentTectId, authNo);
				} else
					authCompletedCounts.put(currentTectId, 0);
				if (devNo > 0) {
					agentsById.put(currentTectId, devNo);
				} else
					agentsById.put(currentTectId, 0);
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq0.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sq) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sq.getMessage());
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sq2) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sq2.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		AppContext.connectionFactory.freeConnection(conn);
	}

	/**
	 * Removes the given node from the node and search tables of its tree.
	 * Nodes without a parent are left untouched.
	 * 
	 * @param treeId   the global identifier of the tree
	 * @param delnode  the node to be eliminated
	 */
	public void removeNode(short treeId, FilterableTreeNode delnode) {
		TreeNode2 trash;
		// A node without a parent is treated as a root, and the tables are left unchanged for it.
		if (delnode.getParent() != null) {
			switch (treeId) {
			case 1:
				// The cast checks that the user object matches the tree type; a node of another
				// kind throws ClassCastException before either table is touched.
				trash = (UserNodeData) delnode.getUserObject();
				removeFromTables(AppContext.testCaseIndex, AppContext.testCaseSearchIndex, trash, delnode);
				break;
			case 2:
				trash = (SutNodeData) delnode.getUserObject();
				removeFromTables(AppContext.stepIndex, AppContext.keywordIndex, trash, delnode);
				break;
			case 3:
				trash = (AgentNodeData) delnode.getUserObject();
				removeFromTables(AppContext.datasetIndex, AppContext.pluginIndex, trash, delnode);
				break;
			case 4:
				trash = (RequirementNode) delnode.getUserObject();
				removeFromTables(AppContext.scriptIndex, AppContext.groupIndex, trash, delnode);
				break;
			case 5:
				trash = (SpecificationNode) delnode.getUserObject();
				removeFromTables(AppContext.campaignIndex, AppContext.roleIndex, trash, delnode);
				break;
			case 6:
				trash = (SpecNode) delnode.getUserObject();
				removeFromTables(AppContext.iterationIndex, AppContext.projectIndex, trash, delnode);
				break;
			case 7:
				trash = (TestNode) delnode.getUserObject();
				removeFromTables(AppContext.runIndex, AppContext.buildIndex, trash, delnode);
				break;
			case 8:
				trash = (CampaignNode) delnode.getUserObject();
				removeFromTables(AppContext.resultIndex, AppContext.versionIndex, trash, delnode);
				break;
			case 9:
				trash = (DefectTreeNode) delnode.getUserObject();
				removeFromTables(AppContext.reportIndex, AppContext.reportNameIndex, trash, delnode);
				break;
			case 10:
				trash = (DocumentNodeData) delnode.getUserObject();
				removeFromTables(AppContext.variableIndex, AppContext.userIndex, trash, delnode);
				break;
			case 11:
				trash = (ReportNode) delnode.getUserObject();
				removeFromTables(AppContext.logIndex, AppContext.fieldIndex, trash, delnode);
				break;
			case 12:
				trash = (AssetElement) delnode.getUserObject();
				removeFromTables(AppContext.bugIndex, AppContext.menuIndex, trash, delnode);
				break;
			case 16:
				trash = (AttachmentNode) delnode.getUserObject();
				removeFromTables(AppContext.attachmentIndex, AppContext.columnIndex, trash, delnode);
				break;
			case 17:
				trash = (ProgressNodeData) delnode.getUserObject();
				removeFromTables(AppContext.testPlanIndex, AppContext.requirementIndex, trash, delnode);
				break;
			default:
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
						"tree type not recognized !");
				break;
			}
		}
	}

	/**
	 * Either table may be null, and that table is then skipped. The node key is removed outright,
	 * while the search key maps to a Vector of tree nodes, so only this one tree node is taken out
	 * of it.
	 */
	public static void removeFromTables(Hashtable table1, Hashtable table2, TreeNode2 trash, FilterableTreeNode delnode) {
		String key;
		Vector tmp;
		if (table1 != null) {
			key = trash.getNodeKey();
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
					"removing key \"" + key + "\" from the node hashtable...");
			if (table1.get(key) != null)
				table1.remove(key);
		}
		if (table2 != null) {
			short type = trash.getType();
			// nodes of types 14, 17 and 19 are not kept in the search table
			if (type == 14 || type == 17 || type == 19) {
			} else {
				key = trash.getSearchKey();
				// An empty search key is never indexed, so there is nothing to remove.
				if (key.length() > 0) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
							"removing key \"" + key + "\" from the search hashtable...");
					tmp = (Vector) table2.get(key);
					if (tmp != null && tmp.size() > 0) {
						// When the vector becomes empty, it stays in the table under its key.
						tmp.remove(delnode);
						table2.put(key, tmp);
					}
				}
			}
		}
	}

	/**
	 * Adds a newly created node to the node and search tables of its tree.
	 * 
	 * @param treeId the global identifier of the tree
	 * @param newbie the node to be added
	 */
	public static void addNode(short treeId, FilterableTreeNode newbie) {
		// Tree ids 13, 14 and 15 are not mapped and fall through to the trace in the default
		// branch.
		TreeNode2 trash;
		switch (treeId) {
		case 1:
			trash = (UserNodeData) newbie.getUserObject();
			addToTables(AppContext.testCaseIndex, AppContext.testCaseSearchIndex, trash, newbie);
			break;
		case 2:
			trash = (SutNodeData) newbie.getUserObject();
			addToTables(AppContext.stepIndex, AppContext.keywordIndex, trash, newbie);
			break;
		case 3:
			trash = (AgentNodeData) newbie.getUserObject();
			addToTables(AppContext.datasetIndex, AppContext.pluginIndex, trash, newbie);
			break;
		case 4:
			trash = (RequirementNode) newbie.getUserObject();
			addToTables(AppContext.scriptIndex, AppContext.groupIndex, trash, newbie);
			break;
		case 5:
			trash = (SpecificationNode) newbie.getUserObject();
			addToTables(AppContext.campaignIndex, AppContext.roleIndex, trash, newbie);
			break;
		case 6:
			trash = (SpecNode) newbie.getUserObject();
			addToTables(AppContext.iterationIndex, AppContext.projectIndex, trash, newbie);
			break;
		case 7:
			trash = (TestNode) newbie.getUserObject();
			addToTables(AppContext.runIndex, AppContext.buildIndex, trash, newbie);
			break;
		case 8:
			trash = (CampaignNode) newbie.getUserObject();
			addToTables(AppContext.resultIndex, AppContext.versionIndex, trash, newbie);
			break;
		case 9:
			trash = (DefectTreeNode) newbie.getUserObject();
			addToTables(AppContext.reportIndex, AppContext.reportNameIndex, trash, newbie);
			break;
		case 10:
			trash = (DocumentNodeData) newbie.getUserObject();
			addToTables(AppContext.variableIndex, AppContext.userIndex, trash, newbie);
			break;
		case 11:
			trash = (ReportNode) newbie.getUserObject();
			addToTables(AppContext.logIndex, AppContext.fieldIndex, trash, newbie);
			break;
		case 12:
			trash = (AssetElement) newbie.getUserObject();
			addToTables(AppContext.bugIndex, AppContext.menuIndex, trash, newbie);
			break;
		case 16:
			trash = (AttachmentNode) newbie.getUserObject();
			addToTables(AppContext.attachmentIndex, AppContext.columnIndex, trash, newbie);
			break;
		case 17:
			trash = (ProgressNodeData) newbie.getUserObject();
			addToTables(AppContext.testPlanIndex, AppContext.requirementIndex, trash, newbie);
			break;
		default:
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ",
					"tree type not recognized !");
			break;
		}
	}

	public static void addToTables(Hashtable table1, Hashtable table2, TreeNode2 newbie, FilterableTreeNode newnode) {
		String key;
		Vector tmp;
		if (table1 != null) {
			key = newbie.getNodeKey();
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
					"adding key \"" + key + "\" in the node hashtable...");
			// The first node stored for a key is kept; adding another node with the same key does
			// not replace it.
			if (table1.get(key) == null) {
				table1.put(key, newnode);
			}
		}
		if (table2 != null) {
			short type = newbie.getType();
			// nodes of types 14, 17 and 19 are not kept in the search table
			if (type == 14 || type == 17 || type == 19) {
			} else {
				key = newbie.getSearchKey();
				if (key.length() > 0) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
							"adding key \"" + key + "\" in the search hashtable...");
					// Several tree nodes can share one search key, so each key holds a Vector that
					// grows with each add. The same tree node added twice appears twice in that
					// Vector.
					if (table2.get(key) == null) {
						tmp = new Vector();
						tmp.add(newnode);
						table2.put(key, tmp);
					} else {
						tmp = (Vector) table2.get(key);
						tmp.add(newnode);
						// The put does not change the table, because tmp is the same Vector
						// already stored under this key.
						table2.put(key, tmp);
					}
				}
			}
		}
	}

	public static void addSentenceLabel(TreeMap table1, String sentenceLabel) {
		if (table1 != null) {
			// The label is derived with a limit of 255. A sentence whose label is empty, or whose
			// label is already present, is not added, so the first sentence for a label is kept.
			String key = CTextUtils.sentenceToLabel(sentenceLabel, 255);
			if (key.length() > 0 && !table1.containsKey(key)) {
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
						"adding sentence \"" + sentenceLabel + "\" in the sentance tree map...");
				table1.put(key, sentenceLabel);
			}
		}
	}

	public boolean isReadOnly(short treeId) {
		// This returns false for every tree id.
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

} // end class
