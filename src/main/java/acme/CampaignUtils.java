package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CampaignUtils implements CampaignOps, ImportTask, IConstants {
	
	/**
	 * Same as the six-argument form with no parent window for the error dialog.
	 */
	public static int createResidualCampaign (String new_camp_name, String new_camp_desc, int project_id, Vector camp_ids, short filter) {
		return (createResidualCampaign(new_camp_name, new_camp_desc, project_id, camp_ids, filter, null));
	}
	
	public static int createResidualCampaign (String new_camp_name, String new_camp_desc, int project_id, Vector camp_ids, short filter, JPanel parent_window) {
		String  str;
		int     int_camp_id;
		// Campaign ids are resolved and parsed here before any campaign is fetched; an id whose
		// resolved text is not an integer throws NumberFormatException and no campaign is created.
		Vector  camp_ids_int = new Vector();
		for (int i = 0; i < camp_ids.size(); i++) {
			str = ServiceLocator.getReader().resolveCampaignId((String) camp_ids.get(i));
			int_camp_id = Integer.valueOf(str).intValue();
			camp_ids_int.add(new Integer(int_camp_id));
		}
		System.err.println("campaign ids = " + camp_ids_int);
		
		// retrieve and build a list of all tests in the campaigns
		Vector      tests     = new Vector(); // Contains test logical ID !!
		Document    xml_campaign = null;
		NodeList    objects   = null;
		for (int i = 0; i < camp_ids_int.size(); i++) {
			xml_campaign = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignTestsXml(""+camp_ids_int.get(i)));
			objects   = CXmlDocumentFactory.getNodeObjListFromXPath(xml_campaign.getFirstChild(), "object/@id");
			int     test_id   = -1;
			for (int j = 0; j < objects.getLength(); j++) {
				test_id   = Integer.parseInt(objects.item(j).getNodeValue());
				// Stores each logical test id once, in the order first met across the campaigns,
				// so a test shared by several source campaigns is offered to the filter a single
				// time.
				if (tests.contains(test_id) == false) {
					tests.add(Integer.valueOf(test_id));
				}
			}
		}
		// Filter out tests depending on residual criteria
		Vector filtered_tests = filterTests(tests, camp_ids, filter);
		int    new_camp_id = 0;
		
		// Create new campaign
		if (filtered_tests.size() > 0) {
			// Create new campaign in the database
			new_camp_id = ServiceLocator.getInserter().insertCampaign(new_camp_name, ""+project_id, new_camp_desc, "1");
			if (new_camp_id <= 0) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel res camp]  ", "couldn't create campaign: "+new_camp_id);
				new_camp_id = -1;
			} else {
				int result = ServiceLocator.getInserter().insertCampaignTests(filtered_tests, ""+new_camp_id);
				// A non-positive insert count marks the call as failed with -1, but the campaign
				// row created just before is left in place.
				if (result <= 0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel res camp]  ", "number of inserted rows: "+result+" - should be "+filtered_tests.size()+" !!!");
					new_camp_id = -1;
				}
			}
		} else {
			CUtils.showErrorMessage(parent_window, AppContext.localization.getTerm("error.title.Missing_selection"), AppContext.localization.getTerm("error.content.Empty_residual_campaign"), AppContext.localization.getTerm("error.resolution.Change_residual_rules_or_cancel"), 0);
			new_camp_id = -1;
		}
		
		// Returns the new campaign id, or -1 when nothing matched, the campaign could not be
		// created, or its tests could not be inserted.
		return (new_camp_id);
	}
	
	/**
	 * Returns the test ids to keep
	 * 
	 * @param tests             - test ids to filter
	 * @param campaigns         - campaigns whose results are checked
	 * @param selected_filter   - combination of residual filter flags
	 * @return the test ids matching the selected filter
	 */
	private static Vector filterTests (Vector tests, Vector campaigns, short selected_filter) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel res camp]  ", "filtering unnecessary tests from "+tests+"...");
		Vector      filtered        = new Vector();
		// Contains test where:
		Vector      tests_ok        = new Vector(); // already successful
		Vector      tests_nok       = new Vector(); // failed
		Vector      tests_unknown   = new Vector(); // status == unknown
		Vector      tests_executed  = new Vector(); // were already executed at least once
		Hashtable   tests_timestamp = new Hashtable(); // timestamp max of latest execution
		Hashtable   tests_status    = new Hashtable(); // status of latest execution
		Document    xml_campaign    = null;
		NodeList    objects         = null;
		Node        node            = null;
		
		// retrieve list of all tests in the campaigns and sort them according to test status
		for (int i = 0; i < campaigns.size(); i++) {
			xml_campaign = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignResultsXml((String) campaigns.get(i)));
			objects   = CXmlDocumentFactory.getNodeObjListFromXPath(xml_campaign.getFirstChild(), "test");
			
			int     test_id   = -1;
			short   status    = 0;
			long    timestamp = 0;
			// One pass per result node sorts each test into the ok, failed and unknown sets; a
			// test enters tests_executed once per set it joins, so it may appear there more than
			// once.
			for (int j = 0; j < objects.getLength(); j++) {
				node      = objects.item(j);
				test_id   = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
				status    = Short.parseShort(node.getAttributes().getNamedItem("status").getNodeValue());
				timestamp = Long.parseLong(node.getAttributes().getNamedItem("timestamp").getNodeValue());
				System.out.println("- - - - - test:"+test_id+"     status:"+status+"    timestamp:"+timestamp);
				if (status == 1) {
					if (tests_ok.contains(test_id) == false) {
						tests_ok.add(Integer.valueOf(test_id));
						tests_executed.add(Integer.valueOf(test_id));
					}
				}
				if (status == 2) {
					if (tests_nok.contains(test_id) == false) {
						tests_nok.add(Integer.valueOf(test_id));
						tests_executed.add(Integer.valueOf(test_id));
					}
				}
				if (status == 6) {
					if (tests_unknown.contains(test_id) == false) {
						tests_unknown.add(Integer.valueOf(test_id));
						tests_executed.add(Integer.valueOf(test_id));
					}
				}
				// find latest execution date
				if ((tests_timestamp.get(test_id) == null) || (tests_timestamp.get(test_id) != null && timestamp > ((Long)tests_timestamp.get(test_id)).longValue())) {
					tests_timestamp.put(test_id, Long.valueOf(timestamp));
					tests_status.put(test_id, Short.valueOf(status));
				}
			}
		}
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel res camp]  ", "> Tests That Succeeded At Least Once          ="+tests_ok);
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel res camp]  ", "> Tests That were executed At Least Once      ="+tests_executed);
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel res camp]  ", "> Tests That Failed At Least Once             ="+tests_nok);
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel res camp]  ", "> Tests That had status Unknown At Least Once ="+tests_unknown);
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel res camp]  ", "> Tests Latest Results                        ="+tests_status);
		// if test has a status matching the selected filter add it to the list
		int test_id = -1;
		// Flags are checked independently and in order, so a test matching several selected flags
		// is added once per match and the result may hold duplicates. For example, filter 0x1|0x4
		// adds a test whose latest status is 2 twice.
		for (int i = 0; i < tests.size(); i++) {
			test_id = ((Integer) tests.get(i)).intValue();
			if ((selected_filter & 0x100) == 0x100) { // Criteria: test was already successful at least once
				if (tests_ok.contains(test_id) == false) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x200) == 0x200) { // Criteria: test was executed at least once
				if (tests_executed.contains(test_id) == false) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x1) == 0x1) { // Criteria: latest test result was not "OK"
				if (tests_status.get(test_id) != null && ((Short)tests_status.get(Integer.valueOf(test_id))).shortValue() != 1) {
					filtered.add(Integer.valueOf(test_id));
				}
				// Under 0x1 a test with no result in any campaign counts as not OK.
				if (tests_status.get(test_id) == null) { // Criteria: test was not executed
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x2) == 0x2) { // Criteria: test was successful, execute again
				if (tests_status.get(test_id) != null && ((Short)tests_status.get(Integer.valueOf(test_id))).shortValue() == 1) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x4) == 0x4) { // Criteria: test last execution "Failed"
				if (tests_status.get(test_id) != null && ((Short)tests_status.get(Integer.valueOf(test_id))).shortValue() == 2) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x8) == 0x8) { // Criteria: test last execution status "Unknown"
				if (tests_status.get(test_id) != null && ((Short)tests_status.get(Integer.valueOf(test_id))).shortValue() == 6) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x10) == 0x10) { // Criteria: test latest execution status "untested" or was not executed
				if (tests_status.get(test_id) != null && ((Short)tests_status.get(Integer.valueOf(test_id))).shortValue() == 0) {
					filtered.add(Integer.valueOf(test_id));
				}
				// Under 0x10 a test with no result is treated like one whose latest status is 0.
				if (tests_status.get(test_id) == null) { // Criteria: test was not executed
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x20) == 0x20) { // Criteria: test execution status "Not applicable"
				if (tests_status.get(test_id) != null && ((Short)tests_status.get(Integer.valueOf(test_id))).shortValue() == 4) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x40) == 0x40) { // Criteria: test fail ANY TIME
				if (tests_nok.contains(test_id) == true) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
			if ((selected_filter & 0x80) == 0x80) { // Criteria: test unknown ANY TIME
				if (tests_unknown.contains(test_id) == true) {
					filtered.add(Integer.valueOf(test_id));
				}
			}
		}
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt camp]  ", "--> filtered tests                            ="+filtered);
		
		return (filtered);
	}

	/**
	 * DetermineS the instances in the merged session using the instances in the
	 * source sessions
	 * 
	 * @param multiple_camps_ids    - multiple selection of campaign ids
	 * @param merged_id             - session id of the merged session
	 * @param tree_items_agents     - ids of agents on which the tests ran
	 * @param tree_items_status     - test nodes status
	 * @param tree_items_instances  - number of instances of each test node
	 * @param tree_items            - test nodes ids (logical ids)
	 * @param agents_db_status      - merged status per agent
	 * @param agents_db             - aggregate number of instances per agent
	 * @param agents_instances      - instance list per agent
	 * @param tests_instances       - test ids and their instances
	 * 
	 * @return true if information was successfully determined, false otherwise
	 */
	public static boolean copyAgentInstances (Vector multiple_camps_ids, int merged_id, Vector tree_items_agents, 
			                                    Vector tree_items_status, Vector tree_items_instances, 
			                                    Vector tree_items, Hashtable agents_db_status, 
			                                    Hashtable agents_db, Hashtable agents_instances, 
			                                    Hashtable tests_instances) {
		boolean   merge_ok          = false;
		int       test_agent_id     = 0;
		int       test_instance_id  = 0;
		Short     test_status       = 0;
		int       last_item         = 0;
		int       agent_item        = 0;
		// Build hashtables of agents -> instances
		// identify all agents of all source campaigns
		for (int i = 0; i < multiple_camps_ids.size(); i++) {
			// tree_items_agents, tree_items_instances and tree_items_status are indexed in
			// parallel: outer index is the campaign position, inner index the tree node.
			for (int j = 0; j < ((Vector)tree_items_agents.get(i)).size(); j++) {
				test_agent_id     = ((Integer) ((Vector) tree_items_agents.get(i)).get(j)).intValue();
				last_item         = ((Integer)((Vector)tree_items_instances.get(i)).get(j)).intValue();
				test_status       = (Short) ((Vector)tree_items_status.get(i)).get(j);
				// Instance counts per agent are summed over every campaign, e.g. 2 nodes on agent
				// 7 in one campaign and 3 in another give agents_db[7] = 5.
				if (agents_db.get(test_agent_id) == null) {
					agents_db.put(test_agent_id, last_item);
				} else {
					agent_item = ((Integer)(agents_db.get(test_agent_id))).intValue();
					agents_db.put(test_agent_id, agent_item + last_item);
				}
				// The first status seen for an agent is kept; later campaigns never overwrite it.
				if (agents_db_status.get(test_agent_id) == null) {
					agents_db_status.put(test_agent_id, test_status);
				}
			}
		}
		// Agents must be stored for the merged session before its instances can be read back
		// below.
		if (ServiceLocator.getInserter().setCampaignSessionAgents(""+merged_id, agents_db, agents_db_status, false, false) > 0) {
			merge_ok = true;
		} else {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel mrg sess]  ", "SQL error: check SQL access to the database !");
			return (false);
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel mrg sess]  ", "agents affected: "+agents_db);
		// Retrieves instances identifiers for each selected agent and save them in a vector for each agent
		Document    xml_session = null;
		int         instance_id = 0;
		NodeList    objects     = null;
		Vector      instances   = null;
		Enumeration e           = agents_db.keys();
		while (e.hasMoreElements()) {
			test_agent_id = ((Integer)e.nextElement()).intValue();
			xml_session = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAgentInstancesXml(""+merged_id, ""+test_agent_id));
			objects     = CXmlDocumentFactory.getNodeObjListFromXPath(xml_session.getFirstChild(), "instance");
			for (int j = 0; j < objects.getLength(); j++) {
				instance_id = Integer.parseInt(objects.item(j).getAttributes().getNamedItem("id").getNodeValue());
				// The first instance of an agent starts a new list, discarding any list previously
				// stored for it; later ones append to the stored list.
				if (j == 0) {
					instances = new Vector();
				} else {
					instances = (Vector) agents_instances.get(test_agent_id);
				}
				instances.add(Integer.valueOf(instance_id));
				agents_instances.put(test_agent_id, instances);
			}
		}
		// Associate each test instance with its node (the same instance may be used by several nodes that ran on the same agent)
		Hashtable   test_pos_instances = new Hashtable();
		e = agents_db.keys();
		while (e.hasMoreElements()) {
			test_agent_id = ((Integer)e.nextElement()).intValue();
			test_pos_instances.put(test_agent_id, 0);
		}
		int  int_test_id     = 0;
		int  int_instance_id = 0;
		for (int i = 0; i < multiple_camps_ids.size(); i++) {
			for (int j = 0; j < ((Vector) tree_items.get(i)).size(); j++) {
				test_agent_id = ((Integer) ((Vector) tree_items_agents.get(i)).get(j)).intValue();
				// Instances are handed out per agent in node order with a running position, so the
				// k-th node met on an agent takes that agent's k-th instance; more nodes than
				// instances throws ArrayIndexOutOfBoundsException.
				for (int k = 0; k < ((Vector) ((Vector) tree_items.get(i)).get(j)).size(); k++) {
					int_test_id          = ((Integer) ((Vector) ((Vector) tree_items.get(i)).get(j)).get(k)).intValue();
					test_instance_id     = ((Integer) test_pos_instances.get(test_agent_id)).intValue();
					int_instance_id      = ((Integer) ((Vector) agents_instances.get(test_agent_id)).elementAt(test_instance_id)).intValue();
					tests_instances.put(int_test_id, int_instance_id);
					test_pos_instances.put(test_agent_id, test_instance_id + 1);
				}
			}
		}
		
		// Only reached after the agent insert succeeded, so this always returns true here.
		return (merge_ok);
	}

	/**
	 * Merges the sessions and determines the instance Id and its corresponding
	 * agent Id for each test of the merged session
	 * 
	 * @param multiple_camps_ids    - multiple selection of campaign ids
	 * @param merged_id             - session id of the merged session
	 * @param tree_items_agents     - ids of agents on which the tests ran
	 * @param tree_items_status     - test nodes status
	 * @param tree_items_instances  - number of instances of each test node
	 * @param tree_items            - test nodes ids (logical ids)
	 * @param agents_db_status      - merged status per agent
	 * @param agents_db             - aggregate number of instances per agent
	 * @param agents_instances      - instance list per agent
	 * @param tests_instances       - test ids and their instances
	 * 
	 * @return true if information was successfully determined, false otherwise
	 */
	public static boolean mergeAgentInstances (Vector multiple_camps_ids, int merged_id, Vector tree_items_agents, 
                                         Vector tree_items_status, Vector tree_items_instances, 
                                         Vector tree_items, Hashtable agents_db_status, 
                                         Hashtable agents_db, Hashtable agents_instances, 
                                         Hashtable tests_instances) {
		// Passes display_alert false, so the user is asked to choose when several agents are
		// involved.
		return (mergeSessionsForAgent(multiple_camps_ids, merged_id, tree_items_agents, tree_items_status, tree_items_instances, 
                                      tree_items, agents_db_status, agents_db, agents_instances, tests_instances, false));
	}

	/**
	 * Merges the sessions and determines the instance Id and its corresponding
	 * agent Id for each test of the merged session
	 * 
	 * @param multiple_camps_ids    - multiple selection of campaign ids
	 * @param merged_id             - session id of the merged session
	 * @param tree_items_agents     - ids of agents on which the tests ran
	 * @param tree_items_status     - test nodes status
	 * @param tree_items_instances  - number of instances of each test node
	 * @param tree_items            - test nodes ids (logical ids)
	 * @param agents_db_status      - merged status per agent
	 * @param agents_db             - aggregate number of instances per agent
	 * @param agents_instances      - instance list per agent
	 * @param tests_instances       - test ids and their instances
	 * @param display_alert         - false if agent of merged session has to be selected by user when there are several, true to take the first agent
	 * 
	 * @return true if information was successfully determined, false otherwise
	 */
	public static boolean mergeSessionsForAgent (Vector multiple_camps_ids, int merged_id, Vector tree_items_agents, 
			                                     Vector tree_items_status, Vector tree_items_instances, 
			                                     Vector tree_items, Hashtable agents_db_status, 
			                                     Hashtable agents_db, Hashtable agents_instances, 
			                                     Hashtable tests_instances, boolean display_alert) {
		boolean        merge_ok      = false;
		int            instances     = 0;
		int            agent_id      = 0;
		short          status        = 0;
		// determine the list of unique agents involved in the multiple campaigns tests
		Vector unique_agents = new Vector();
		for (int i = 0; i < tree_items_agents.size(); i++) {
			for (int j = 0; j < ((Vector) tree_items_agents.get(i)).size(); j++) {
				// Agent ids are compared with equals, so the same Integer value from different
				// campaigns counts once.
				if (unique_agents.contains(((Vector) tree_items_agents.get(i)).get(j)) == false) {
					unique_agents.add(((Vector) tree_items_agents.get(i)).get(j));
				}
			}
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel mrg sess]  ", "agents identified from all the source sessions: "+tree_items_agents);
		
		// display a list in which the user chooses of which agent the exec files will be used for duplication
		// except if the list contains only one agent
		if (display_alert == false) {
			if (unique_agents.size() > 1) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel mrg sess]  ", "There are several different agents in the source sessions");
				Hashtable       agent_list  = new Hashtable();
				AgentNodeData       agent_db    = null;
				FilterableTreeNode      dataset_tree_node = null;
				String[]        agents      = new String[unique_agents.size()];
				// The agent's tree node is looked up with domain 24 and the agent id; any lookup
				// failure lists the agent as "-".
				short           domain      = (short) 24;
				for (int i = 0; i < unique_agents.size(); i++) {
					try {
						agent_id = ((Integer) unique_agents.get(i)).intValue();
						dataset_tree_node = (FilterableTreeNode) (AppContext.getAgentNodeIndex().get(NodeInfo2.uniqueIdFor(domain, agent_id)));
						agent_db  = (AgentNodeData)dataset_tree_node.getUserObject();
						agents[i] = agent_db.getName();
						agent_list.put(agents[i], agent_id);
					} catch (Exception e) {
						agents[i] = "-";
						// All unresolvable agents share the "-" entry mapped to -1, so choosing it
						// aborts the merge.
						if (agent_list.get("-") == null) {
							agent_list.put("-", -1);
						}
					}
				}
				// Cancelling the dialog returns null and is treated as no agent selected.
				String selected_agent = (String) JOptionPane.showInputDialog(null, AppContext.localization.getTerm("label._Need_to_select_an_object_for_merged_session", "element.agents", "element.agent"), AppContext.localization.getTerm("window_title.Merge_campaign_sessions"), JOptionPane.QUESTION_MESSAGE, null, agents, agents[0]);
				if (selected_agent != null) {
					agent_id = ((Integer) agent_list.get(selected_agent)).intValue();
				} else {
					agent_id = -1;
				}
			} else {
				// An empty agent list throws here; callers must supply at least one agent.
				agent_id = ((Integer) unique_agents.get(0)).intValue();
			}
		} else {
			agent_id = ((Integer) unique_agents.get(0)).intValue();
		}
		
		if (agent_id < 0) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel mrg sess]  ", "couldn't select an agent");
			return (false);
		}
		
		// The merged session gets a single instance on the chosen agent, with the status of the
		// first node of the first campaign.
		instances    = 1;
		status       = ((Short) ((Vector) tree_items_status.get(0)).get(0)).shortValue();
		agents_db.put(agent_id, instances);
		agents_db_status.put(agent_id, status);
		if (ServiceLocator.getInserter().setCampaignSessionAgents(""+merged_id, agents_db, agents_db_status, false, false) > 0) {
			merge_ok = true;
		} else {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel mrg sess]  ", "SQL error: check SQL access to the database !");
			return (false);
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel mrg sess]  ", "agents affected: "+agents_db);
		
		// Retrieves instances identifiers for the merged session on selected agents and save them in a vector for each agent
		Document    xml_session = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAgentInstancesXml(""+merged_id, ""+agent_id));
		// Only the first instance id of the chosen agent is read; every test node is mapped to it
		// below.
		int         pos         = CXmlDocumentFactory.getNodeIntegerValueFromXPath(xml_session.getFirstChild(), "instance/@id");
		Vector      instances_vec = new Vector();
		instances_vec.add(Integer.valueOf(pos));
		agents_instances.put(agent_id, instances_vec);
		
		// Associate each test instance with its node (the same instance may be used by several nodes)
		for (int i = 0; i < tree_items.size(); i++) {
			for (int j = 0; j < ((Vector) tree_items.get(i)).size(); j++) {
				for (int k = 0; k < ((Vector) ((Vector) tree_items.get(i)).get(j)).size(); k++) {
					// All tests across all campaigns share that one instance.
					tests_instances.put(((Vector) ((Vector) tree_items.get(i)).get(j)).get(k), ((Vector) agents_instances.get(agent_id)).get(0));
				}
			}
		}
		
		return (merge_ok);
	}

	/**
	 *  Forwards the record to the database service
	 */
	public static void linkTestResult (String key_vec, String sep, String val_vec) {
		ServiceLocator.getInserter().linkTestResult(key_vec, sep, val_vec);
	}

	/**
	 *  Forwards the values to the database service
	 */
	public static void linkTestResultToInstances (String key_vec, Vector val_vec, String sep) {
		ServiceLocator.getInserter().linkTestResultToInstances(key_vec, val_vec, sep);
	}
	
	/**
	 * Empties the vector stored under key1/key2 in the nested hashtable
	 */
	public static void removeStatus (Hashtable ht, String key1, String key2) {
		Hashtable ht2 = null;
		Vector    vec =null;
		// Does nothing when either level is missing; the emptied vector stays stored under its
		// keys.
		if (ht.get(key1) != null) {
			ht2 = (Hashtable) ht.get(key1);
			if (ht2.get(key2) != null) {
				vec = (Vector) ht2.get(key2);
				vec.removeAllElements();
				ht2.put(key2, vec);
				ht.put(key1, ht2);
			}
		}
	}

	/**
	 * Empties the vector stored under key1/key2 in the nested hashtable
	 */
	public static void removeTimestamp (Hashtable ht, String key1, String key2) {
		Hashtable ht2 = null;
		Vector    vec =null;
		if (ht.get(key1) != null) {
			ht2 = (Hashtable) ht.get(key1);
			if (ht2.get(key2) != null) {
				vec = (Vector) ht2.get(key2);
				vec.removeAllElements();
				ht2.put(key2, vec);
				ht.put(key1, ht2);
			}
		}
	}

	/**
	 * Adds the value to the vector stored under key1/key2 in the nested hashtable,
	 * creating the missing levels
	 */
	public static void addStatus (Hashtable ht, String key1, String key2, int val1) {
		Hashtable ht2 = null;
		Vector    vec = null;
		// A missing first level also means a missing second level, so both are created.
		if (ht.get(key1) == null) {
			ht2 = new Hashtable();
			vec = new Vector();
		} else {
			ht2 = (Hashtable) ht.get(key1);
			if (ht2.get(key2) == null) {
				vec = new Vector();
			} else {
				vec = (Vector) ht2.get(key2);
			}
		}
		vec.add(Integer.valueOf(val1));
		ht2.put(key2, vec);
		ht.put(key1, ht2);
	}

	/**
	 * Adds the value to the vector stored under key1/key2 in the nested hashtable,
	 * creating the missing levels
	 */
	public static void addTimestamp (Hashtable ht, String key1, String key2, long val1) {
		Hashtable ht2 = null;
		Vector    vec = null;
		if (ht.get(key1) == null) {
			ht2 = new Hashtable();
			vec = new Vector();
		} else {
			ht2 = (Hashtable) ht.get(key1);
			if (ht2.get(key2) == null) {
				vec = new Vector();
			} else {
				vec = (Vector) ht2.get(key2);
			}
		}
		vec.add(Long.valueOf(val1));
		ht2.put(key2, vec);
		ht.put(key1, ht2);
	}

	/**
	 * Copy attachments from one test execution to another
	 * 
	 * @param merged_id             - test execution whose attachments are copied
	 * @param test_instance         - test execution receiving the attachments
	 * @param correct_session       - true to delete the attachments of the receiving execution first
	 */
	public static void linkTestcaseExecution (int merged_id, int test_instance, boolean correct_session) {
		Document xml_session = null;
		NodeList objects = null;
		Vector   existing_attachments = new Vector();
		int      rows                 = 0;
		
		// Prior attachments are removed from the receiving execution before copying, so a
		// correction does not leave old and new files side by side.
		if (correct_session) {
			// Delete all prior attachments. Get a list of all current attachments
			// - table_exec
			xml_session = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachmentsXml("table_exec", "testcase_exec", ""+test_instance));
			objects     = CXmlDocumentFactory.getNodeObjListFromXPath(xml_session.getFirstChild(), "object");
			for (int j = 0; j < objects.getLength(); j++) {
				existing_attachments.add(Integer.valueOf(Integer.parseInt((objects.item(j)).getAttributes().getNamedItem("id").getNodeValue())));
			}
			if (existing_attachments.size() > 0) {
				ServiceLocator.getDeleter().deleteAttachments(existing_attachments, "table_exec");
			}
		}
		
		// - table_exec
		xml_session = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachmentsXml("table_exec", "testcase_exec", ""+merged_id));
		objects     = CXmlDocumentFactory.getNodeObjListFromXPath(xml_session.getFirstChild(), "object");
		int attachment_id = 0;
		int      att_rows = 0;
		for (int j = 0; j < objects.getLength(); j++) {
			attachment_id = Integer.parseInt((objects.item(j)).getAttributes().getNamedItem("id").getNodeValue());
			// The returned count is also passed on as the id for the content copy.
			rows = ServiceLocator.getInserter().copyAttachment("table_exec", "testcase_exec_id", "" + test_instance, "" + attachment_id);
			if (rows > 0) {
				att_rows = ServiceLocator.getInserter().copyAttachmentContents("table_exec", ""+rows, ""+attachment_id);
				if (att_rows <= 0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel mrg sess]  ", "couldn't copy the attachment content !!!");
					// Stops at the first failed copy; attachments copied before it stay, later
					// ones are skipped.
					break;
				}
			} else {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel mrg sess]  ", "couldn't copy the attachment !!!");
				break;
			}
		}
	}
}
