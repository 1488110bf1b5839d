/*
 * Connects to a JIRA server, loads its projects and their issues, and presents them as requirement
 * folders and requirements. The constructor builds an Apache XML-RPC proxy and precomputes the URL
 * filter fragments. login must run before the project-list and getIssue calls, because both pass
 * m_loginToken. connect lists the filtered projects over XML-RPC, fetches each project's issues
 * from the XML search view over HTTP Basic auth, then replaces the inherited projectIssues and
 * issueCache maps. expandNode, appendIssueXml, getIssueUrl and getRequirement read those maps and
 * combine them with per-issue coverage descriptors.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CReqDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.sql.external_requirement.jira_xmlrpc_4_1_x.dynamic_proxy.jira1;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * issueCache maps an Integer project id to a LabeledItem. projectIssues maps the same id, written
 * as a String, to a Hashtable from Integer issue number to ItemRecord; connect fills both from one
 * project table.
 */
public class JiraXmlRpcEngine2 extends AbstractIssueSource implements ImportTask
											 , DefectQuerySupport
{

	private XmlRpcClientConfigImpl	m_confParams = null ;
	private XmlRpcClient			m_client = null ;
	private XmlRpcProxyFactory2		m_factory = null ;
	/**
	 * Stays null when URL parsing or proxy creation fails in the constructor; connect and
	 * expandNode check for that and skip remote work.
	 */
	private jira1					m_jira = null ;
	/**
	 * Server URL with its XML-RPC suffix removed by baseUrlOf; fetchProjectIssues builds its HTTP
	 * search URLs on it.
	 */
	private final String			m_networkAddress ;
	private final String			m_userName ;
	private final String			m_password ;
	/**
	 * Set by login and null until then; passed to getProjectsNoSchemes and getIssue.
	 */
	private String					m_loginToken ;
	/**
	 * Coverage descriptors keyed by issue number, each a CIdArrayDescriptor whose idArray lists
	 * linked scenario ids; expandNode and appendIssueXml each replace it.
	 */
	private HashMap					m_configDescription = new HashMap();
	/**
	 * Filter strings split on semicolons; an empty project vector means every project is kept.
	 */
	private final Vector			m_filterProjectVector ;
	private final Vector			m_filterIssueTypeVector ;
	private final Vector			m_filterStatusVector ;
	/**
	 * Query-string fragments such as &status=Open&status=Done that are added to each search URL;
	 * they are empty strings when no filter is set.
	 */
	private String					m_filterStatusOnLineURL ;
	private String					m_filterIssueTypeOnLineURL ;

	/**
	 * Reads connector settings at index refreshCount. In the user's-login-credentials mode, when
	 * no per-user username is both enabled and non-blank, AppContext.currentBuildName replaces the
	 * configured username and currentCampaignName replaces the password, each only when it is
	 * non-null.
	 */
	public JiraXmlRpcEngine2(int refreshCount)
	{
		this(refreshCount,
				 AppContext.requirementConfigBackup.urlXmlRpcServer[refreshCount],
				(
						AppContext.requirementConfigBackup.authentication[refreshCount].equals("User's login credentials (XStudio or LDAP/Active Directory)") &&
				        AppContext.currentBuildName != null &&
				        !(AppContext.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[refreshCount] &&
		                  AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount] != null &&
		                  AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount].trim().length() > 0)
				)
				?AppContext.currentBuildName
				:AppContext.requirementConfigBackup.username[refreshCount] ,
				(
						AppContext.requirementConfigBackup.authentication[refreshCount].equals("User's login credentials (XStudio or LDAP/Active Directory)") &&
				        AppContext.currentCampaignName != null &&
				        !(AppContext.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[refreshCount] &&
		                  AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount] != null &&
		                  AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount].trim().length() > 0)
				)
				?AppContext.currentCampaignName
				:AppContext.requirementConfigBackup.getPassword(refreshCount),
				AppContext.requirementConfigBackup.filterProjects[refreshCount],
				AppContext.requirementConfigBackup.filterIssueTypes [refreshCount],
				AppContext.requirementConfigBackup.filterStatus  [refreshCount]
			);
	}

	/**
	 * Builds the filter fragments first, then the XML-RPC proxy. A failure while creating the URL
	 * or proxy is only printed, leaving m_jira null.
	 */
	public JiraXmlRpcEngine2(int	refreshCount,
								String 	urlXmlRpcServer,
								String 	username,
								String 	password,
								String	filterProject,
								String	filterIssueType,
								String	filterStatus)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "instantiate the JIRA XMLRPC engine "+urlXmlRpcServer+"...");


		this.refreshCount	= refreshCount ;
		this.m_userName		= username ;
		this.m_password		= password ;
		this.m_networkAddress = baseUrlOf(urlXmlRpcServer);
		m_filterProjectVector = CConversionUtils.delimitedStringToStringVector(filterProject, ";");
		m_filterIssueTypeVector = CConversionUtils.delimitedStringToStringVector(filterIssueType, ";");
		m_filterStatusVector = CConversionUtils.delimitedStringToStringVector(filterStatus, ";");

		System.out.println("- - -  > filterProjectKeyVector = "+this.m_filterProjectVector);
		System.out.println("- - -  > filterStatusVector     = "+this.m_filterStatusVector);
		System.out.println("- - -  > filterIssueType        = "+this.m_filterIssueTypeVector);

		StringBuffer statusOnLineURLBuffer=new StringBuffer("");
		if(!m_filterStatusVector.isEmpty())
		{
			for(int i=0 ; i<m_filterStatusVector.size() ; i++)
			{
				// Each status becomes its own &status= parameter, so Open;Done gives
				// &status=Open&status=Done once each value is escaped.
				statusOnLineURLBuffer.append("&status="+CTextUtils.escapeURIParameters((String)m_filterStatusVector.get(i)));
			}
		}
		m_filterStatusOnLineURL=statusOnLineURLBuffer.toString();

		StringBuffer issueTypeOnLineURLBuffer=new StringBuffer("");
		if(!m_filterIssueTypeVector.isEmpty())
		{
			for(int i=0 ; i<m_filterIssueTypeVector.size() ; i++)
			{
				// Issue-type values are URI-escaped, like the status values above.
				issueTypeOnLineURLBuffer.append("&type="+CTextUtils.escapeURIParameters((String)m_filterIssueTypeVector.get(i)));
			}
		}
		m_filterIssueTypeOnLineURL=issueTypeOnLineURLBuffer.toString();


		// Cleared so that, if an exception interrupts the try below, every field it had not yet
		// reached stays null.
		m_confParams = null ;
		m_client = null ;
		m_factory = null ;
		m_jira = null ;
		
		try
		{
			m_confParams = new XmlRpcClientConfigImpl() ;
			// new URL throws MalformedURLException for an unparsable address; the catch below
			// handles it.
			m_confParams.setServerURL(new URL(urlXmlRpcServer)) ;

			m_client = new XmlRpcClient() ;
			m_client.setConfig(m_confParams) ;
			
			m_factory = new XmlRpcProxyFactory2(m_client) ;
			// login, loadProjects and getIssueStatus all call through this proxy.
			m_jira = (jira1)m_factory.createProxy(jira1.class);
		}
		catch(MalformedURLException _ouch)
		{
			_ouch.printStackTrace() ;
		}
		catch(Exception _ouch)
		{
			_ouch.printStackTrace() ;
		}

	}


	/**
	 * Stores the server's session token. On any Throwable, including a null m_jira, it prints the
	 * trace, shows the localized invalid-connection dialog and returns RESULT_ABORT instead of
	 * throwing.
	 */
	public short login()
	{
		try
		{
			m_loginToken = m_jira.login(m_userName, m_password);
		    return DatabaseSetup.RESULT_OK ;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content._Invalid_connection"), AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
			return DatabaseSetup.RESULT_ABORT;
		}
	}


	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//
	//  refresh de l'arborescence
	//
	@Override
	public void expandNode(FilterableTreeNode _root)
	{
		// Visibility is turned on for the load and off at the end, including when the load is
		// skipped because m_jira is null.
		DatabaseSetup.setStudioVisible(true) ;

		// Fresh tables replace the global node and search indexes before nodes are added again.
		AppContext.requirementNodeIndex = new Hashtable();
		AppContext.requirementSearchIndex = new Hashtable();

		if(m_jira != null)
		{
			// Refreshes issueCache and projectIssues first, because the loop below reads them.
			reloadProjectIssues();
			m_configDescription = ServiceLocator.getReader().getDescriptors(refreshCount);

			try
			{
				// chargement de l'arborescence complète, par projet
				for(Enumeration eProj = issueCache.keys() ; eProj.hasMoreElements() ;)
				{
					int projNum = ((Integer)eProj.nextElement()).intValue();
					LabeledItem proj = (LabeledItem)issueCache.get(projNum);

					FilterableTreeNode projNode = new FilterableTreeNode(new RequirementNode((short)3, projNum, proj.toString(), proj.value));
					_root.add(projNode);
					
					FilterableTreeNode node = projNode;
					ServiceLocator.getTreeManager();
					TreeNotifier.addNode((short)4, node);


					// Never null for a project in issueCache, because connect fills both maps from
					// the same project table.
					Hashtable issues = (Hashtable)projectIssues.get(""+projNum);

					// Sorted ascending and walked from the end, so the highest numbers come first;
					// for example, {7, 12, 3} is added as 12, 7, 3.
					Integer[] set = (Integer[])issues.keySet().toArray(new Integer[0]);
					Arrays.sort(set);

					for(int i = set.length-1 ; i >= 0 ; i--)
					{
						ItemRecord cpr = (ItemRecord)issues.get(set[i]);

						CIdArrayDescriptor dynRequirement = (CIdArrayDescriptor)m_configDescription.get(cpr.recordNumber);
						ArrayList ScenariosArray = new ArrayList();
						int ScenarioNumber = 0;
						// A requirement with at least one linked scenario gets 100 as its scenario
						// figure; otherwise it gets 0.
						if(	dynRequirement != null)
						{
							ScenariosArray = dynRequirement.idArray;
							if(ScenariosArray.size() > 0)
							{
								ScenarioNumber = 100;
							}
						}

						RequirementNode requirement =
								new RequirementNode(	(short)4, cpr.recordNumber, cpr.recordName,
												cpr.recordSeverity, cpr.recordLevel, (short)ScenarioNumber, (short)0, 0, ScenariosArray, cpr.recordKey, cpr.recordStatus, cpr.recordDate
											);

						TreeNotifier.computeCoverage(requirement);
						FilterableTreeNode item = new FilterableTreeNode(requirement);
						projNode.add(item);
						ServiceLocator.getTreeManager();
						TreeNotifier.addNode((short)4, item);
					}
				}
			}
			catch(Exception _ouch)
			{
				_ouch.printStackTrace() ;
			}
		}
		DatabaseSetup.setStudioVisible(false) ;
	}


	/**
	 * Appends JSON text, not XML, to the caller's buffer: one folder object per accessible
	 * project, separated by commas, each holding its issues as children. The caller supplies any
	 * enclosing brackets. It reconnects first, so every call re-fetches all projects and issues.
	 */
	@Override
	public void appendIssueXml(HttpSession session,
								int connectorIndex,
								short connectorId,
								String id,
								StringBuffer xml)
	{
		// Null rights mean no restriction; a non-null vector admits only the project ids it
		// contains.
		Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(session, connectorIndex) ;
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+JsonApiHelper.sessionId(session)+"] connectorFolderAccessRights="+connectorFolderAccessRights);

		// refresh projects and their issues
		connect(session);

		// refresh coverage
		synchronized(m_configDescription)
		{
			m_configDescription = ServiceLocator.getReader().getDescriptors(connectorIndex);
		}

		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: "+issueCache);


		if(issueCache.size() > 0)
		{
			// A comma goes before every folder except the first written one, so skipped projects
			// never leave a stray separator.
			boolean firstProjectLoaded = false ;

			for(Map.Entry projectCacheEntry : (Set<Map.Entry>)CUtils.sortMapByValue(issueCache).entrySet())
			{
				int projNum = (Integer)projectCacheEntry.getKey();
				LabeledItem proj = (LabeledItem)projectCacheEntry.getValue();

				if(connectorFolderAccessRights != null && !connectorFolderAccessRights.contains(projNum))
					continue ;

				if(firstProjectLoaded == false)
					firstProjectLoaded = true ;
				else
					xml.append(",");

				xml.append("{");
				
				xml.append("\"type\":\"fl\",");
				xml.append("\"cId\":"+connectorId+",");
				xml.append("\"cIndex\":"+connectorIndex+",");
				xml.append("\"id\":"+projNum+",");
				// Names are HTML-escaped and then JSON-escaped; keys are only JSON-escaped.
				xml.append("\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(proj.toString()))+"\",");
				xml.append("\"key\":\""+CTextUtils.escapeJsonValue(proj.value)+"\",");

				xml.append("\"childs\":[");

				Hashtable issues = (Hashtable)projectIssues.get(""+projNum);

				// tri par numéro décroissant
				Integer[] set = (Integer[])issues.keySet().toArray(new Integer[0]);
				Arrays.sort(set);

				// A comma follows each issue except the one at i == 0, which is written last, so
				// the child array closes without a trailing separator.
				for(int i = set.length-1 ; i >= 0 ; i--)
				{
					ItemRecord cpr = (ItemRecord)issues.get(set[i]);

					CIdArrayDescriptor dynRequirement = (CIdArrayDescriptor)m_configDescription.get(cpr.recordNumber);
					String jsonScenarioArray = "[]";
					ArrayList scenariosArray = new ArrayList();
					int scenarioNumber = 0;
					if(	dynRequirement != null )
					{
						scenariosArray = dynRequirement.idArray;
						if(scenariosArray.size() > 0)
						{
							scenarioNumber = 100;
						}
						// Written from idArray's toString, so a list holding 4 and 9 appears as
						// [4, 9].
						jsonScenarioArray = dynRequirement.idArray.toString();
					}

					// dynRequirement may be null here. The first five counters are written in
					// order as nbS, nbT, pn1, pcn1 and n1.
					Object[] requirementCounters = EstimateCalculator.computeCounts((short)20, (short)scenarioNumber, dynRequirement) ;

					xml.append("{");

					xml.append("\"type\":\"r\",");
					xml.append("\"cId\":"+connectorId+",");
					xml.append("\"cIndex\":"+connectorIndex+",");
					xml.append("\"id\":"+cpr.recordNumber+",");
					xml.append("\"key\":\""+CTextUtils.escapeJsonValue(cpr.recordKey)+"\",");
					xml.append("\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(cpr.recordName))+"\",");
					xml.append("\"status\":\""+cpr.recordSeverity+"\",");
					xml.append("\"statusStr\":\""+CTextUtils.escapeJsonValue(cpr.recordStatus)+"\",");
					xml.append("\"priority\":\""+cpr.recordLevel+"\",");
					xml.append("\"priorityStr\":\""+CTextUtils.escapeJsonValue(cpr.recordDate)+"\",");
					// risk and freeze are always 0, and nbR is always 1, for these entries.
					xml.append("\"risk\":"+0+",");
					xml.append("\"freeze\":"+0+",");
					xml.append("\"nbR\":"+1+",");
					xml.append("\"nbS\":"+requirementCounters[0]+",");
					xml.append("\"nbT\":"+requirementCounters[1]+",");
					xml.append("\"pn1\":"+requirementCounters[2]+",");
					xml.append("\"pcn1\":"+requirementCounters[3]+",");
					xml.append("\"n1\":"+requirementCounters[4]+",");
					xml.append("\"ST\":"+jsonScenarioArray+",");

					xml.append("\"cntS\":[],");
					xml.append("\"cntP\":[],");
					xml.append("\"cntR\":[]");
					xml.append("}") ; // end of InfoNode
					if(i > 0)
					{
						xml.append(",");
					}
				}

				// removes last , before adding ]
				if(xml.charAt(xml.length()-1) == ',')
				{
					xml.deleteCharAt(xml.length()-1);
				}

				// Closes the childs array and then the project folder object.
				xml.append("]}"); // end of current project folder
			}
		}
	}


	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//
	//  Récupère la liste des projets (filtrée par clé de projet)
	//
	private synchronized Hashtable loadProjects()
	{
		// Used by getSourceName; no session is passed.
		return loadProjects((HttpSession)null);
	}


	/**
	 * Keeps projects whose key is in the project filter, or all of them when the filter is empty,
	 * keyed by numeric id. Any failure, such as a null proxy or a non-numeric id, is printed, and
	 * the entries gathered so far are returned.
	 */
	private synchronized Hashtable loadProjects(HttpSession session)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting all projects...");

		Hashtable rc = new Hashtable();

		try
		{
			Vector projectList = m_jira.getProjectsNoSchemes(m_loginToken);
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", projectList.size()+" projects discovered");

			for(int i = 0 ; i < projectList.size() ; i++)
			{
				Map projectItem = (Map)projectList.get(i);
				String projectId 	= (String)projectItem.get("id");
				String projectName 	= (String)projectItem.get("name");
				String projectKey 	= (String)projectItem.get("key");
				// For example, a filter of [PROJ] keeps key PROJ and drops TEST.
				if(m_filterProjectVector.contains(projectKey) || m_filterProjectVector.isEmpty())
				{
					rc.put(Integer.parseInt(projectId), new LabeledItem(projectKey, CTextUtils.replaceForbiddenCharacters(projectName), Integer.parseInt(projectId)));
				}
			}
		}
		catch (Exception _ouch)
		{
			_ouch.printStackTrace() ;
		}

		return rc;
	}


	@Override
	public synchronized Hashtable getIssuesByProject(String projectId)
	{
		// Queries the server on every call; nothing here reads a cache.
		return fetchProjectIssues((HttpSession)null, projectId);
	}


	@Override
	public synchronized Hashtable fetchProjectIssues(HttpSession session, String projectId)
	{
		Hashtable rc = new Hashtable();

		try
		{
			// lecture de l'url du flux xml correspondant aux issues du projet
			String searchUrl = m_networkAddress+
								"/sr/jira.issueviews:searchrequest-xml/temp/SearchRequest.xml"+
									"?&pid="+projectId+
										 m_filterStatusOnLineURL+
										 m_filterIssueTypeOnLineURL+
									"&field=type&field=key&field=summary"+
									"&field=description"+
									"&field=status&field=priority&field=assignee&field=reporter";
			URL u = new URL(searchUrl);


			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "retrieving all issues from project: "+projectId+" ("+searchUrl+")");

			HttpURLConnection hc = (HttpURLConnection)u.openConnection();
			String credentials = m_userName+":"+m_password;
			// The UTF-8 bytes of user:password are Base64-encoded into a Basic header; for
			// example, user:pw becomes dXNlcjpwdw==.
			hc.setRequestProperty("Authorization", "Basic "+Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			hc.connect() ;
			
			Document doc = CXmlDocumentFactory.createXMLDoc(CFileUtils.streamToString(hc.getInputStream()));
			// Each item element anywhere in the feed is one issue.
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(doc.getFirstChild(), "//item");

			for(int i = 0 ; i < nodes.getLength() ; i++)
			{
				Node item = nodes.item(i);
				
				((Element)item).getElementsByTagName("type").item(0).getTextContent();

				String issueKey  		    = ((Element)item).getElementsByTagName("key").item(0).getTextContent();
				// The numeric id comes from key's id attribute, not its text: <key
				// id="10234">PROJ-12</key> gives 10234 and PROJ-12.
				int    issueNumber      	= Integer.parseInt(((Element)item).getElementsByTagName("key").item(0).getAttributes().getNamedItem("id").getNodeValue());

				String summary	   			= ((Element)item).getElementsByTagName("summary").item(0).getTextContent();
				String description			= ((Element)item).getElementsByTagName("description").item(0).getTextContent();

				// reporter, assignee, status and priority default to "" when their element is
				// absent, because item(0) is then null and getTextContent throws the caught
				// NullPointerException. summary and description have no such guard.
				String reporter 			= "";
				try
				{
					reporter    		        = ((Element)item).getElementsByTagName("reporter").item(0).getTextContent();
				}
				catch (NullPointerException e)
				{
				}
				String assignee 			= "";
				try
				{
					assignee    		        = ((Element)item).getElementsByTagName("assignee").item(0).getTextContent();
				}
				catch (NullPointerException e)
				{
				}

				String status   		        = "";
				try
				{
					status     					= ((Element)item).getElementsByTagName("status").item(0).getTextContent();
				}
				catch (NullPointerException e)
				{
				}
				String priority 			= "";
				try
				{
					priority     				= ((Element)item).getElementsByTagName("priority").item(0).getTextContent();
				}
				catch (NullPointerException e)
				{
				}

				// Through the default branches, an empty status maps to warn code 10 and an empty
				// priority to error code 20.
				ItemRecord cpr = new ItemRecord(  issueKey,
		 											issueNumber,
													summary,
													description,
				 									reporter,
													assignee,
													getWarnThreshold(status),
													status,
													(short)-1,
													"-",
													getErrorThreshold(priority),
													priority,
													"-",
													projectId
												);
				// A repeated issue number replaces the earlier record.
				rc.put(issueNumber, cpr);

			}
		}
		catch(MalformedURLException _ouch)
		{
			_ouch.printStackTrace() ;
		}
		catch(IOException _ouch)
		{
			_ouch.printStackTrace() ;
		}

		return rc;
	}


	@Override
	public void reloadProjectIssues()
	{
		connect((HttpSession)null) ;
	}


	/**
	 * Builds the new maps locally and assigns them only at the end, so the shared maps are never
	 * half-filled while projects are fetched. When m_jira is null, the existing caches stay as
	 * they were.
	 */
	@Override
	public void connect(HttpSession session )
	{
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all JIRA issues...");
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

		if(m_jira != null)
		{
			Hashtable projects = loadProjects(session);
			Hashtable issuesByProject = new Hashtable();
			for(Enumeration eProj = projects.keys(); eProj.hasMoreElements() ; )
			{
				int projNum = ((Integer)eProj.nextElement()).intValue();
				// Each project triggers its own HTTP download, so a refresh costs one request per
				// project plus the project list.
				Hashtable defects = getIssuesByProject(""+projNum);
				issuesByProject.put(""+projNum, defects);
			}
			projectIssues = issuesByProject;
			issueCache = projects;
		}
	}


	@Override
	public String getIssueUrl(int issueId)
	{
		// Reloads only when nothing is cached; after that, the cached maps are trusted.
		if(projectIssues == null || projectIssues.size() == 0)
		{
			reloadProjectIssues() ;
		}

		// Returns the issue key, such as PROJ-12, from the first project holding issueId, or "not
		// found" when none does.
		for(Enumeration eProj = issueCache.keys(); eProj.hasMoreElements() ; )
		{
			int projNum = ((Integer)eProj.nextElement()).intValue();

			Hashtable issues = (Hashtable)projectIssues.get(""+projNum);
		 	if(issues.containsKey(issueId))
			{
				ItemRecord issueRecord = (ItemRecord)issues.get(issueId) ;

				return issueRecord != null ? issueRecord.recordKey : "" ;
		 	}
		}

		return "not found" ;
	}


	@Override
	public String getSourceName()
	{
		// Reloads the filtered project list on each call and writes one project element per entry,
		// in Hashtable enumeration order, using LabeledItem.toString as the name.
		StringBuffer response = new StringBuffer();

		response.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

		Hashtable projects = loadProjects() ;

		Enumeration eProj = projects.keys();
		while(eProj.hasMoreElements())
		{
			response.append("<project name=\""+projects.get(eProj.nextElement())+"\"/>");
		}

		response.append("</list>");
		return response.toString();
	}


	@Override
	public Hashtable getProjectIssues()
	{
		// Returns the map object that connect last assigned, not a copy.
		return issueCache ;
	}


	@Override
	public String getIssueLink(String _externalId)
	{
		// Returns the same form XML as getIssueStatus.
		return getIssueStatus((HttpSession)null, _externalId);
	}



	@Override
	public String getIssueStatus(HttpSession session, String _externalId)
	{
		// The id must be numeric, and the node must already be in requirementNodeIndex from an earlier
		// expandNode. Otherwise this throws.
		String key = RequirementNode.uniqueIdFor((short)4, Integer.parseInt(_externalId));
		FilterableTreeNode targetNode = (FilterableTreeNode)AppContext.requirementNodeIndex.get(key);
		RequirementNode node = (RequirementNode)targetNode.getUserObject();

		// Fetches the issue's current fields from the server. The status, by contrast, is read
		// from the tree node built at the last expansion.
		Hashtable  ist = m_jira.getIssue(m_loginToken, node.getExternalId());

		// Each form field shows the map key its label names (Reporter from reporter, Assigned to
		// from assignee, Summary from summary, Description from description), whatever the local
		// variable is called.
		String Id  		  			= (String)ist.get("key");
		String description  		= (String)ist.get("summary");
		String createdTime 	  		= (String)ist.get("description");
		String assignedTo    		= (String)ist.get("reporter");
		String creator       		= (String)ist.get("assignee");

		StringBuffer xmlResponse = new StringBuffer() ;
		xmlResponse.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>") ;

		xmlResponse.append("<formItem type=\"string\"   id=\"2\"  name=\""+AppContext.localization.getTerm("label.External_identifier")+"\" value=\""+_externalId+"\" readOnly=\"true\"/>");
		// urlPattern's requirement_id placeholder is replaced by the URL-escaped key; for example,
		// .../browse/requirement_id with PROJ-12 gives .../browse/PROJ-12.
		xmlResponse.append("<formItem type=\"url_link\" id=\"1\"  name=\""+AppContext.localization.getTerm("label.Url")+"\" value=\""+CTextUtils.escapeAttributeString(AppContext.requirementConfigBackup.urlPattern[refreshCount].replace("requirement_id", CTextUtils.escapeURLString(Id)))+"\" readOnly=\"true\"/>");
		xmlResponse.append("<formItem type=\"string\"   id=\"3\"  name=\""+AppContext.localization.getTerm("label.Reporter")+"\" value=\""+CTextUtils.escapeAttributeString(assignedTo)+"\" readOnly=\"true\"/>");
		xmlResponse.append("<formItem type=\"string\"   id=\"4\"  name=\""+AppContext.localization.getTerm("label.Assigned_to")+"\" value=\""+CTextUtils.escapeAttributeString(creator)+"\" readOnly=\"true\"/>");
		// Priority is always shown as "-".
		xmlResponse.append("<formItem type=\"string\"   id=\"5\"  name=\""+AppContext.localization.getTerm("label.Priority")+"\" value=\"-\" readOnly=\"true\"/>");
		xmlResponse.append("<formItem type=\"string\"   id=\"7\"  name=\""+AppContext.localization.getTerm("label.Status")+"\" value=\""+CTextUtils.escapeAttributeString(node.getExternalStatus())+"\" readOnly=\"true\"/>");
		xmlResponse.append("<formItem type=\"string\"   id=\"9\"  name=\""+AppContext.localization.getTerm("label.Summary")+"\" value=\""+CTextUtils.escapeAttributeString(description)+"\" readOnly=\"true\"/>");
		xmlResponse.append("<formItem type=\"html\"     id=\"10\" name=\""+AppContext.localization.getTerm("label.Description")+"\" readOnly=\"true\">") ;
		// A null description, or the literal text "null", gives an empty CDATA body; any other
		// text is converted to pseudo-HTML and escaped for CDATA.
		xmlResponse.append("<![CDATA["+((createdTime==null || createdTime.equals("null"))?"":CTextUtils.escapeStringForCDATA(RequirementUtils.toPseudoHtmlFormatting((short)6, createdTime)))+"]]>") ;
		xmlResponse.append("</formItem>");

		xmlResponse.append("</form>") ;

		return xmlResponse.toString();
	}



	/**
	 * Scans cached issues for requirementId in the projects the session may see. It returns a
	 * descriptor carrying the issue's URL on the first match and null otherwise.
	 */
	@Override
	public CReqDescriptor getRequirement(HttpSession session, int connectorIndex, int requirementId)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: "+issueCache);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: "+projectIssues);
		
		Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(session, connectorIndex) ;
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "["+JsonApiHelper.sessionId(session)+"] connectorFolderAccessRights="+connectorFolderAccessRights);

		Vector projectVector = new Vector();

		// Only projects listed in the access rights are searched. Null rights (no restriction)
		// search every known project; with empty rights nothing is searched and the method
		// returns null.
		if(connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0)
		{
			projectVector = new Vector(connectorFolderAccessRights);
		}
		else if(connectorFolderAccessRights == null && issueCache != null)
		{
			projectVector = new Vector(issueCache.keySet());
		}

		for(int noProject = 0 ; noProject < projectVector.size() ; noProject++)
		{
			int projectNumber = (Integer)projectVector.get(noProject);

			CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+JsonApiHelper.sessionId(session)+"] searching in project "+projectNumber);
			// On a cache miss, cacheProjectIssues is called and the lookup is repeated; a project
			// that is still absent is skipped.
			Hashtable issues = (Hashtable)projectIssues.get(""+projectNumber);
			if(issues == null)
			{
				cacheProjectIssues(session, projectNumber);
				issues = (Hashtable)projectIssues.get(""+projectNumber);
			}
			
			if(issues != null)
			{
				Integer[] set = (Integer[])issues.keySet().toArray(new Integer[0]);
				
				for(int noIssue = 0; noIssue < set.length; noIssue++)
				{
					ItemRecord issueRecord = (ItemRecord)issues.get(set[noIssue]);
					if(issueRecord.recordNumber == requirementId)
					{
						CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "requirement details found for "+issueRecord.recordNumber);
						// Every requirement_id in urlPattern is replaced by the URL-escaped key,
						// using replaceAll.
						return new CReqDescriptor(issueRecord.recordNumber, issueRecord.recordKey, issueRecord.recordName, issueRecord.recordSeverity, issueRecord.recordLevel, (short)0, projectNumber, AppContext.requirementConfigBackup.urlPattern[refreshCount].replaceAll("requirement_id", CTextUtils.escapeURLString(issueRecord.recordKey)));
					}
				}
			}
		}
		
		return null;
	}



	/**
	 * Maps status names case-insensitively to 10 (Open, Reopened, To Do), 20 (In Progress, In
	 * Review, En Cours) or 30 (Resolved, Done, Closed). Any other value, including "", gives 10;
	 * for example, "done" gives 30. A null status throws.
	 */
	@Override
	public short getWarnThreshold(String status)
	{
		return (short)
			(
				(	 status.equalsIgnoreCase("Open")
		 		 || status.equalsIgnoreCase("Reopened")
		 		 || status.equalsIgnoreCase("To Do")
			 	)
					 ? 10
					 :(	  status.equalsIgnoreCase("In Progress")
			        	|| status.equalsIgnoreCase("In Review")
				        || status.equalsIgnoreCase("En Cours")
			          )
						 ? 20
						 :(   status.equalsIgnoreCase("Resolved")
				            || status.equalsIgnoreCase("Done")
				            || status.equalsIgnoreCase("Closed")
			              )
								 ? 30
								 : 10
			);
	}



	/**
	 * Maps priority names case-insensitively to 10 (Blocker, Critical, Highest, Major, High), 20
	 * (Minor, Medium, Low) or 30 (Trivial, Lowest). Any other value, including "", gives 20; a
	 * null priority throws.
	 */
	@Override
	public short getErrorThreshold(String priority)
	{
		return (short)(
				 (   priority.equalsIgnoreCase("Blocker")
					 || priority.equalsIgnoreCase("Critical")
					 || priority.equalsIgnoreCase("Highest")
					 || priority.equalsIgnoreCase("Major")
					 || priority.equalsIgnoreCase("High")
				 )
					? 10
					:(    priority.equalsIgnoreCase("Minor")
						|| priority.equalsIgnoreCase("Medium")
						|| priority.equalsIgnoreCase("Low")
					  )
							? 20
							:(    priority.equalsIgnoreCase("Trivial")
							    || priority.equalsIgnoreCase("Lowest")
							  )
									? 30
									: 20
			);
	}

	
	/**
	 * Cuts the URL before the character that precedes rpc/xmlrpc, dropping the slash. When the
	 * marker is missing or starts at index 0 or 1, the URL is logged and returned unchanged.
	 */
	private static String baseUrlOf(String urlStr)
	{
		int pos = urlStr.indexOf("rpc/xmlrpc") ;

		if(pos > 1)
		{
			return urlStr.substring(0, pos-1) ;
		}
		else
		{
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  " , "NOT an xml RPC URL: "+urlStr);
			return urlStr ;
		}
	}
}
