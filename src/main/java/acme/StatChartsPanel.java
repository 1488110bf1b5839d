/*
 * Builds a Swing panel of statistics charts from XML count trees. The larger constructor reads the
 * assigned, reported, status, priority and optional age trees. It collects distinct category names
 * with XPath and sums their nb attributes into small <chart> documents made of <slice> elements.
 * It hands each document to ReportChartBuilder to get ring or stacked-bar ChartPanels, then lays
 * these out in a GridBagLayout grid inside a borderless scroll pane. The smaller constructor
 * charts three nodes given to it directly. The getters pass the stored panels through
 * ReportChartBuilder.cloneChartPanel. The two height fields are set only by the larger constructor
 * and stay 0 otherwise.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel that presents breakout charts of statistics per status, severity, priority,
 * assignee and age.
 */
public class StatChartsPanel extends BasePanel
{
	/**
	 * User object of the result tree's tree-table node, cast to NodeInfo2. Both constructors
	 * assign it.
	 */
	private final NodeInfo2 treeNode;

	/**
	 * Distinct assignee names, sorted alphabetically; their order is the bar order of the three
	 * per-assignee charts.
	 */
	private Vector assignees;
	private Vector reporters;
	/**
	 * Distinct status names in order of first appearance; index j here matches the valueJ+1
	 * attribute of the per-status-by-assignee slices.
	 */
	private Vector statuses;
	/**
	 * Statuses not listed in statusFilter; only these become series of the status-per-age chart.
	 */
	private Vector otherStatuses;
	/**
	 * Statuses that are listed in statusFilter, kept apart from otherStatuses.
	 */
	private Vector knownStatuses;
	private Vector severities;
	private Vector priorities;
	/**
	 * Direct child lists of the four input nodes, captured at construction.
	 */
	private NodeList assigneeNodes;
	private NodeList reporterNodes;
	private NodeList statusNodes;
	private NodeList priorityNodes;
	/**
	 * Package-private chart panels; each stays null when its data document is null, when there is
	 * no age data, or, apart from the first three, when the smaller constructor is used.
	 */
	ChartPanel statusChart;
	ChartPanel severityChart;
	ChartPanel priorityChart;
	ChartPanel severityPerStatusChart;
	ChartPanel priorityPerStatusChart;
	ChartPanel statusPerAssigneeChart;
	ChartPanel severityPerAssigneeChart;
	ChartPanel priorityPerAssigneeChart;
	ChartPanel statusPerAgeChart;
	ChartPanel severityPerAgeChart;
	ChartPanel priorityPerAgeChart;
	/**
	 * Unscaled height from ReportChartBuilder.getScaledHeight; it is multiplied by
	 * AppSettings.scaleX only when the panels are sized.
	 */
	private int assigneeChartHeight;
	/**
	 * Unscaled height shared by all three per-age charts; falls back to 20 when there is no
	 * status-per-age document.
	 */
	private int ageChartHeight;

	/**
	 * Creates the panel with the breakout, per status, per assignee and per age charts.
	 * @param statusFilter statuses that are left out of the "status per age" chart
	 */
	public StatChartsPanel(ResultsTabsPanel requestResultTree,String tabName, boolean showStatusLegend, boolean showSeverityLegend, boolean showPriorityLegend, Node assignedNode, Node reportedNode, Node statusNode, Node priorityNode, Node ageNode, Vector assignedFilter, Vector statusFilter, Vector severityFilter,Vector priorityFilter)
	{
		// The superclass must be set up first; contentPanel, assigned at the end, is an inherited
		// field.
		super(requestResultTree);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
						"[disp def stat ]  ", "disp panel list constructed");
		// Calling getChildNodes here requires assignedNode, reportedNode, statusNode and
		// priorityNode to be non-null; only ageNode is optional.
		assigneeNodes = assignedNode.getChildNodes();
		reporterNodes = reportedNode.getChildNodes();
		statusNodes = statusNode.getChildNodes();
		priorityNodes = priorityNode.getChildNodes();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
						"[disp cat stat ]  ", "parsing assigned to...");
		// Keeps a user only if no earlier sibling user, and no user under an earlier stat sibling,
		// has the same name. Each name therefore appears once at its first occurrence: stats {x,y}
		// and {y,z} give x,y,z.
		NodeList allAssignees= CXmlDocumentFactory.getNodeObjListFromXPath(
			assignedNode,"stat/user[not(@name=(preceding-sibling::user | ../preceding-sibling::stat/user)/@name)]/@name");
		int nbAssignees = allAssignees.getLength();
		assignees = new Vector(nbAssignees);
		for (int i = 0;  i < nbAssignees;  i++)
			assignees.add(allAssignees.item(i).getNodeValue());
		//sort in alpha order
		assignees = CUtils.sortStringVector(assignees);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
						"[disp cat stat ]  ", "parsing reported by...");
		NodeList allReporters= CXmlDocumentFactory.getNodeObjListFromXPath(
			reportedNode,"stat/user[not(@name=(preceding-sibling::user | ../preceding-sibling::stat/user)/@name)]/@name");
		int nbReporters = allReporters.getLength();
		reporters = new Vector(nbReporters);
		for (int i = 0;  i < nbReporters;  i++)
			reporters.add(allReporters.item(i).getNodeValue());
		//sort in alpha order
		reporters = CUtils.sortStringVector(reporters);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
						"[disp cat stat ]  ", "parsing status...");
		// Status names come from reportedNode. The preceding:: axis drops any status whose name
		// already occurred anywhere earlier in that document. The result is first-appearance
		// order, unsorted.
		NodeList allStatuses= CXmlDocumentFactory.getNodeObjListFromXPath(
			reportedNode,"stat/user/status[not(@name=(preceding::status)/@name)]/@name");
		int nbStatuses = allStatuses.getLength();
		statuses = new Vector(nbStatuses);
		otherStatuses = new Vector();
		knownStatuses = new Vector();
		for (int i = 0;  i < nbStatuses;  i++)
		{
			statuses.add(allStatuses.item(i).getNodeValue());
			// A status listed in statusFilter goes to knownStatuses and every other one to
			// otherStatuses; an empty filter puts all statuses in otherStatuses.
			if (statusFilter.contains(allStatuses.item(i).getNodeValue()))
				knownStatuses.add(allStatuses.item(i).getNodeValue());
			else
				otherStatuses.add(allStatuses.item(i).getNodeValue());
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
						"[disp cat stat ]  ", "parsing severities...");
		// Severity names are also read from reportedNode, deduplicated with the same preceding::
		// rule.
		NodeList allSeverities= CXmlDocumentFactory.getNodeObjListFromXPath(
			reportedNode,"stat/user/status/severity[not(@name=(preceding::severity)/@name)]/@name");
		int nbSeverities = allSeverities.getLength();
		severities = new Vector(nbSeverities);
		for (int i = 0;  i < nbSeverities;  i++)
			severities.add(allSeverities.item(i).getNodeValue());

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
						"[disp cat stat ]  ", "parsing priorities...");
		// Priority names come from priorityNode, so the priority charts may see different
		// categories than the severity charts.
		NodeList allPriorities= CXmlDocumentFactory.getNodeObjListFromXPath(
			priorityNode,"stat/user/status/priority[not(@name=(preceding::priority)/@name)]/@name");
		int nbPriorities = allPriorities.getLength();
		priorities = new Vector(nbPriorities);
		for (int i = 0;  i < nbPriorities;  i++)
			priorities.add(allPriorities.item(i).getNodeValue());


		int nb;
		StringBuffer sb;
		Node layer;

		// Chart format shared by every document below: a <chart> root with one <slice name=...
		// value=...> per category. For statuses, value sums nb on every child element of matching
		// status elements; for example, severities with nb 2 and 3 under "Open" give 5.
		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < statuses.size(); i++)
		{
			String sector = (String)statuses.get(i);
			nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
				reportedNode,
				"sum(stat/user/status[@name='"+ CTextUtils.escapeAttributeString(sector) +
					"']/*/@nb)");
			// Two escapes are needed for two contexts: escapeAttributeString for the quoted XPath
			// literal, and escapeXml for the attribute written into the chart document.
			sb.append("   <slice name=\""+escapeXml(sector)+"\" value=\""+nb+"\"/>");
		}
		sb.append("</chart>");
		// The XML declaration is not a child node, so the parsed document's first child is the
		// <chart> element itself.
		layer = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < severities.size(); i++)
		{
			String three = (String)severities.get(i);
			nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
				reportedNode,
				"sum(stat/user/status/severity[@name='"+ CTextUtils.escapeAttributeString(three) +
					"']/@nb)");
			sb.append("   <slice name=\""+escapeXml(three)+"\" value=\""+nb+"\"/>");
		}
		sb.append("</chart>");
		Node layerT = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < priorities.size(); i++)
		{
			String two = (String)priorities.get(i);
			nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
				priorityNode,
				"sum(stat/user/status/priority[@name='"+ CTextUtils.escapeAttributeString(two) +
					"']/@nb)");
			sb.append("   <slice name=\""+escapeXml(two)+"\" value=\""+nb+"\"/>");
		}
		sb.append("</chart>");
		Node layerM = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		// Builds one slice per status with attributes value1..valueK, where K is the number of
		// severities. valueJ sums nb for the J-th severity under that status across all users. The
		// order must match sSeverities, which names the series.
		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < statuses.size(); i++)
		{
			String sector = (String)statuses.get(i);
			sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
			int nbInner = 0;
			for (int j=0; j < severities.size(); j++)
			{
				String inner = (String)severities.get(j);
				nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
					reportedNode,
					"sum(stat/user/status[@name='"+ CTextUtils.escapeAttributeString(sector) +"']"+
						"/severity[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/@nb"+
						")");
				// Incrementing before appending makes the attribute names start at value1.
				nbInner++;
				sb.append("value"+nbInner+"=\""+nb+"\" ");
			}
			sb.append("/>");
		}
		sb.append("</chart>");
		Node layerMI = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < statuses.size(); i++)
		{
			String sector = (String)statuses.get(i);
			sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
			int nbInner = 0;
			for (int j=0; j < priorities.size(); j++)
			{
				String inner = (String)priorities.get(j);
				nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
					priorityNode,
					"sum(stat/user/status[@name='"+ CTextUtils.escapeAttributeString(sector) +"']"+
						"/priority[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/@nb"+
						")");
				nbInner++;
				sb.append("value"+nbInner+"=\""+nb+"\" ");
			}
			sb.append("/>");
		}
		sb.append("</chart>");
		Node layerPI = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		// Per assignee, each status total sums the nb of every severity under that user's status,
		// so it counts across all severities.
		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < assignees.size(); i++)
		{
			String sector = (String)assignees.get(i);
			sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
			int nbInner = 0;
			for (int j=0; j < statuses.size(); j++)
			{
				String inner = (String)statuses.get(j);
				nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
					assignedNode,
					"sum(stat/user[@name='"+ CTextUtils.escapeAttributeString(sector) +"']"+
						"/status[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/severity/@nb"+
						")");
				nbInner++;
				sb.append("value"+nbInner+"=\""+nb+"\" ");
			}
			sb.append("/>");
		}
		sb.append("</chart>");
		Node layerAI = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		// Per assignee and severity, nb is summed over all of that user's statuses.
		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < assignees.size(); i++)
		{
			String sector = (String)assignees.get(i);
			sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
			int nbInner = 0;
			for (int j=0; j < severities.size(); j++)
			{
				String inner = (String)severities.get(j);
				nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
					assignedNode,
					"sum(stat/user[@name='"+ CTextUtils.escapeAttributeString(sector) +"']"+
						"/status/severity[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/@nb"+
						")");
				nbInner++;
				sb.append("value"+nbInner+"=\""+nb+"\" ");
			}
			sb.append("/>");
		}
		sb.append("</chart>");
		Node layerAST = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<chart>");
		for (int i=0; i < assignees.size(); i++)
		{
			String sector = (String)assignees.get(i);
			sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
			int nbInner = 0;
			for (int j=0; j < priorities.size(); j++)
			{
				String inner = (String)priorities.get(j);
				// These counts are read from the statusNode tree, matched by user name and
				// priority name.
				nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
					statusNode,
					"sum(stat/user[@name='"+ CTextUtils.escapeAttributeString(sector) +"']"+
						"/status/priority[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/@nb"+
						")");
				nbInner++;
				sb.append("value"+nbInner+"=\""+nb+"\" ");
			}
			sb.append("/>");
		}
		sb.append("</chart>");
		Node layerAPT = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

		Node layerASTM0 = null,layerASTM1 = null;
		Node layerAPTM1 = null;
		// The age charts are built only when an age tree is given; otherwise the three per-age
		// layers stay null.
		if (ageNode != null) {
			// "//age" is evaluated from the document root, so it selects age elements anywhere in
			// ageNode's document, not only below ageNode.
			NodeList ageNodes = CXmlDocumentFactory.getNodeObjListFromXPath(ageNode,"//age");
			if (ageNodes!=null){

				sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				sb.append("<chart>");
				for (int i=0; i < ageNodes.getLength(); i++) {
					// Each age element must carry an nb attribute, or getNamedItem returns null
					// and this line throws. "0" becomes the localized "today" label; any other
					// value, such as "3", gets the localized label.d term appended.
					String days = ageNodes.item(i).getAttributes().getNamedItem("nb").getNodeValue();
					String sector = days.equals("0")?AppSettings.localization.getTerm("label.calendar.Today"):days+AppSettings.localization.getTerm("label.d");
					sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
					int nbInner = 0;
					// Only otherStatuses become series, so statuses listed in statusFilter are
					// left out of this chart.
					for (int j=0; j < otherStatuses.size(); j++){
						nbInner++;
						String inner = (String)otherStatuses.get(j);
						// Unlike the totals above, the XPath picks a single @nb rather than a sum.
						// A failing lookup counts as 0, and the nb>=0 test below also writes 0 for
						// any negative result.
						try {
							nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
								ageNodes.item(i),"status[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/@nb");
						}
						catch (Exception e) {
							nb = 0;
						}
						sb.append("value"+nbInner+"=\""+(nb>=0?nb:0)+"\" ");
					}
					sb.append("/>");
				}
				sb.append("</chart>");
				layerASTM0 = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

				sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				sb.append("<chart>");
				for (int i=0; i < ageNodes.getLength(); i++) {
					String days = ageNodes.item(i).getAttributes().getNamedItem("nb").getNodeValue();
					String sector = days.equals("0")?AppSettings.localization.getTerm("label.calendar.Today"):days+AppSettings.localization.getTerm("label.d");
					sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
					int nbInner = 0;
					// Severity series per age bucket, using the same lookup-and-clamp rules as the
					// status series above.
					for (int j=0; j < severities.size(); j++){
						nbInner++;
						String inner = (String)severities.get(j);
						try {
							nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
								ageNodes.item(i),"severity[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/@nb");
						}
						catch (Exception e) {
							nb = 0;
						}
						sb.append("value"+nbInner+"=\""+(nb>=0?nb:0)+"\" ");
					}
					sb.append("/>");
				}
				sb.append("</chart>");
				layerASTM1 = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();

				sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				sb.append("<chart>");
				for (int i=0; i < ageNodes.getLength(); i++) {
					String days = ageNodes.item(i).getAttributes().getNamedItem("nb").getNodeValue();
					String sector = days.equals("0")?AppSettings.localization.getTerm("label.calendar.Today"):days+AppSettings.localization.getTerm("label.d");
					sb.append("   <slice name=\""+escapeXml(sector)+"\" ");
					int nbInner = 0;
					// Priority series per age bucket, using the same rules; it shares the bucket
					// labels with the two charts above.
					for (int j=0; j < priorities.size(); j++){
						nbInner++;
						String inner = (String)priorities.get(j);
						try {
							nb = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
								ageNodes.item(i),"priority[@name='"+ CTextUtils.escapeAttributeString(inner) +"']/@nb");
						}
						catch (Exception e) {
							nb = 0;
						}
						sb.append("value"+nbInner+"=\""+(nb>=0?nb:0)+"\" ");
					}
					sb.append("/>");
				}
				sb.append("</chart>");
				layerAPTM1 = (CXmlDocumentFactory.createXMLDoc(sb.toString())).getFirstChild();
			}
		}

		// Display-mode arguments for the chart builder default to 0. When the first entry of
		// bugTrackingDatabaseTypes is 1, the values 8, 9 and 10 are passed instead.
		int statusDisplayFlag=0;
		int severityDisplayFlag=0;
		int priorityDisplayFlag=0;

		if (AppSettings.bugTrackingDatabaseTypes[0]==1) {
			statusDisplayFlag = 8;
			priorityDisplayFlag = 9;
			severityDisplayFlag = 10;
		}

		// These arrays name the stacked series, in the same order in which the valueN attributes
		// were written; changing one list's order without the other mislabels bars.
		String[] sStations = (String[])statuses.toArray(new String[0]);
		String[] sOtherStatuses = (String[])otherStatuses.toArray(new String[0]);
		String[] sSeverities = (String[])severities.toArray(new String[0]);
		String[] sPriorities = (String[])priorities.toArray(new String[0]);
		// The result tree's current tree-table node must hold a NodeInfo2 user object, or this
		// cast throws ClassCastException.
		treeNode = (NodeInfo2)requestResultTree.getTreeTableNode().getUserObject();
		statusChart = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Status_breakout")+" ",
															  layer,
															  (short)statusDisplayFlag,showStatusLegend,
															  null,
															  null,
															  false,"",
															  false,
															  false);
		// Both dimensions scale by scaleX and are truncated by the int cast; for example, scaleX
		// 1.5 gives 405 by 255.
		ReportChartBuilder.setPanelSize(statusChart,(int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
		severityChart = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Severity_breakout")+" ",
															  layerT,
															  (short)severityDisplayFlag,showSeverityLegend,
															  null,
															  null,
															  false,"",
															  false,
															  false);
		ReportChartBuilder.setPanelSize(severityChart,(int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
		priorityChart = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Priority_breakout")+" ",
															  layerM,
															  (short)priorityDisplayFlag,showPriorityLegend,
															  null,
															  null,
															  false,"",
															  false,
															  false);
		ReportChartBuilder.setPanelSize(priorityChart,(int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
		// A null document leaves the chart field null, and a blank label later takes its grid
		// cell.
		if (layerMI!=null){
			severityPerStatusChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Severity_per_status"),
				layerMI,
				(short)severityDisplayFlag,false,sSeverities,
				(short)statusDisplayFlag,false,"","",-1,false,null,null,null,false,false);
			ReportChartBuilder.setPanelSize(severityPerStatusChart,(int)(270*AppSettings.scaleX), (int)(221*AppSettings.scaleX));
		}
		if (layerPI!=null){
			priorityPerStatusChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Priority_per_status"),
				layerPI,
				(short)priorityDisplayFlag,false,sPriorities,
				(short)statusDisplayFlag,false,"","",-1,false,null,null,null,false,false);
			ReportChartBuilder.setPanelSize(priorityPerStatusChart,(int)(270*AppSettings.scaleX), (int)(221*AppSettings.scaleX));
		}
		// The height is based on the count of all child nodes of the assignee <chart> element, not
		// only its slice elements.
		assigneeChartHeight = ReportChartBuilder.getScaledHeight(layerAI.getChildNodes().getLength());
		if (layerAI!=null){
			statusPerAssigneeChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Status_per_assignedto"),
				layerAI,
				(short)statusDisplayFlag,false,sStations,
				(short)0,false,"","",-1,false,null,null,null,false,true);
			ReportChartBuilder.setPanelSize(statusPerAssigneeChart,(int)(270*AppSettings.scaleX), (int)(assigneeChartHeight*AppSettings.scaleX));
		}
		if (layerAST!=null){
			severityPerAssigneeChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Severity_per_assignedto"),
				layerAST,
				(short)severityDisplayFlag,false,sSeverities,
				(short)0,false,"","",-1,false,null,null,null,false,true);
			ReportChartBuilder.setPanelSize(severityPerAssigneeChart,(int)(270*AppSettings.scaleX), (int)(assigneeChartHeight*AppSettings.scaleX));
		}
		if (layerAPT!=null){
			priorityPerAssigneeChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Priority_per_assignedto"),
				layerAPT,
				(short)priorityDisplayFlag,false,sPriorities,
				(short)0,false,"","",-1,false,null,null,null,false,true);
			ReportChartBuilder.setPanelSize(priorityPerAssigneeChart,(int)(270*AppSettings.scaleX), (int)(assigneeChartHeight*AppSettings.scaleX));
		}
		// All three per-age charts use the height derived from the status-per-age document's child
		// count.
		if (layerASTM0!=null && layerASTM0.getChildNodes()!=null){
			ageChartHeight = ReportChartBuilder.getScaledHeight(layerASTM0.getChildNodes().getLength());
		}else{
			ageChartHeight = 20;
		}
		if (layerASTM0!=null){
			statusPerAgeChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Status_per_age"),
				layerASTM0,
				(short)statusDisplayFlag,false,sOtherStatuses,
				(short)0,false,"","",-1,false,null,null,null,false,true);
			ReportChartBuilder.setPanelSize(statusPerAgeChart,(int)(270*AppSettings.scaleX), (int)(ageChartHeight*AppSettings.scaleX));
		}
		if (layerASTM1!=null){
			severityPerAgeChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Severity_per_age"),
				layerASTM1,
				(short)severityDisplayFlag,false,sSeverities,
				(short)0,false,"","",-1,false,null,null,null,false,true);
			ReportChartBuilder.setPanelSize(severityPerAgeChart,(int)(270*AppSettings.scaleX), (int)(ageChartHeight*AppSettings.scaleX));
		}
		if (layerAPTM1!=null){
			priorityPerAgeChart = ReportChartBuilder.createStackedBarChartPanel(
				AppSettings.localization.getTerm("report.Priority_per_age"),
				layerAPTM1,
				(short)priorityDisplayFlag,false,sPriorities,
				(short)0,false,"","",-1,false,null,null,null,false,true);
			ReportChartBuilder.setPanelSize(priorityPerAgeChart,(int)(270*AppSettings.scaleX), (int)(ageChartHeight*AppSettings.scaleX));
		}

		// Grid plan: row 1 holds the three ring charts in columns 1-3; row 2 holds the per-status
		// bars in columns 2-3; rows 3-5 hold the per-assignee charts; rows 6-8 hold the per-age
		// charts. A weight of 1 lets the cells share any extra space.
		GridBagLayout panelLayout = new GridBagLayout();
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		c.weightx =1.0;            //request any extra horizontal space
		c.weighty =1.0;            //request any extra vertical space
		c.fill = GridBagConstraints.BOTH;
		JPanel scrollPanel = new javax.swing.JPanel(panelLayout);
		scrollPanel.setBorder(AppSettings.cellBorder);

		c.gridx = 1;
		c.gridy = 1;
		// GridBagLayout.setConstraints stores a copy of c, which is why the same constraints
		// object can be changed and reused for each component.
		panelLayout.setConstraints(statusChart, c); //set component(s) properties
		scrollPanel.add(statusChart);

		c.gridx++;              //go to the next column
		c.gridy = 1;
		panelLayout.setConstraints(severityChart, c);
		scrollPanel.add(severityChart);

		c.gridx++;              //go to the next column
		c.gridy = 1;
		panelLayout.setConstraints(priorityChart, c);
		scrollPanel.add(priorityChart);

		c.gridx = 2;
		c.gridy = 2;
		if (severityPerStatusChart!=null){
			panelLayout.setConstraints(severityPerStatusChart, c);
			scrollPanel.add(severityPerStatusChart);
		} else {
			// The empty label keeps the cell occupied, so the grid keeps its shape when a chart is
			// missing.
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}

		c.gridx = 3;
		c.gridy = 2;
		if (priorityPerStatusChart!=null){
			panelLayout.setConstraints(priorityPerStatusChart, c);
			scrollPanel.add(priorityPerStatusChart);
		} else {
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}

		c.gridx = 1;
		c.gridy = 3;             //go to the third row
		// gridheight stays 3 for the remaining adds because c is never reset, so every
		// per-assignee and per-age cell spans three rows.
		c.gridheight = 3;
		if (statusPerAssigneeChart!=null){
			panelLayout.setConstraints(statusPerAssigneeChart, c);
			scrollPanel.add(statusPerAssigneeChart);
		} else {
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}
		c.gridx = 2;
		c.gridy = 3;             //go to the third row
		if (severityPerAssigneeChart!=null){
			panelLayout.setConstraints(severityPerAssigneeChart, c);
			scrollPanel.add(severityPerAssigneeChart);
		} else {
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}
		c.gridx = 3;
		c.gridy = 3;             //go to the third row
		if (priorityPerAssigneeChart!=null){
			panelLayout.setConstraints(priorityPerAssigneeChart, c); //set component(s) properties
			scrollPanel.add(priorityPerAssigneeChart);
		} else {
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}

		c.gridx = 1;
		c.gridy = 6;
		c.gridheight = 3;
		if (statusPerAgeChart!=null){
			panelLayout.setConstraints(statusPerAgeChart, c);
			scrollPanel.add(statusPerAgeChart);
		} else {
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}
		c.gridx = 2;
		c.gridy = 6;
		if (severityPerAgeChart!=null){
			panelLayout.setConstraints(severityPerAgeChart, c);
			scrollPanel.add(severityPerAgeChart);
		} else {
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}
		c.gridx = 3;
		c.gridy = 6;
		if (priorityPerAgeChart!=null){
			panelLayout.setConstraints(priorityPerAgeChart, c); //set component(s) properties
			scrollPanel.add(priorityPerAgeChart);
		} else {
			JLabel empty = new JLabel("");
			panelLayout.setConstraints(empty, c);
			scrollPanel.add(empty);
		}

		// The scroll pane lets the grid grow past the visible area; its own border is set to zero
		// width.
		JScrollPane scrollPane = new javax.swing.JScrollPane(scrollPanel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		// Replaces the inherited contentPanel with a BorderLayout panel holding the scroll pane.
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Creates the panel with the three breakout charts only.
	 */
	public StatChartsPanel(ResultsTabsPanel requestResultTree,String tabName, boolean showStatusLegend, boolean showSeverityLegend, boolean showPriorityLegend,Node reportedNode, Node severityNode, Node priorityNode, Vector assignedFilter, Vector statusFilter, Vector severityFilter,Vector priorityFilter)
	{
		super(requestResultTree);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
						"[disp def stat ]  ", "disp panel list constructed");

		int statusDisplayFlag=0;
		int severityDisplayFlag=0;
		int priorityDisplayFlag=0;

		if (AppSettings.bugTrackingDatabaseTypes[0]==1) {
			statusDisplayFlag = 8;
			priorityDisplayFlag = 9;
			severityDisplayFlag = 10;
		}

		treeNode = (NodeInfo2)requestResultTree.getTreeTableNode().getUserObject();
		// reportedNode, severityNode and priorityNode are passed straight to the builder as chart
		// data, in the same argument position where the larger constructor passes its built
		// <chart> elements.
		statusChart = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Status_breakout")+" ", reportedNode,(short)statusDisplayFlag,showStatusLegend,null,null,false,"",false,false);
		ReportChartBuilder.setPanelSize(statusChart,(int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
		severityChart = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Severity_breakout")+" ",
															  severityNode,
															  (short)severityDisplayFlag,showSeverityLegend,
															  null,
															  null,
															  false,"",
															  false,
															  false);
		ReportChartBuilder.setPanelSize(severityChart,(int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
		priorityChart = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Priority_breakout")+" ",
															  priorityNode,
															  (short)priorityDisplayFlag,showPriorityLegend,
															  null,
															  null,
															  false,"",
															  false,
															  false);
		ReportChartBuilder.setPanelSize(priorityChart,(int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));

		GridBagLayout panelLayout = new GridBagLayout();
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		c.weightx =1.0;            //request any extra horizontal space
		c.weighty =1.0;            //request any extra vertical space
		c.fill = GridBagConstraints.BOTH;
		JPanel scrollPanel = new javax.swing.JPanel(panelLayout);
		scrollPanel.setBorder(AppSettings.cellBorder);

		c.gridx = 1;
		c.gridy = 1;
		panelLayout.setConstraints(statusChart, c); //set component(s) properties
		scrollPanel.add(statusChart);

		c.gridx++;              //go to the next column
		c.gridy = 1;
		panelLayout.setConstraints(severityChart, c);
		scrollPanel.add(severityChart);

		// Priority wraps to row 2, column 1, giving a two-by-two grid with one empty cell. The
		// height fields stay 0, and the per-status, per-assignee and per-age fields stay null.
		c.gridx =1;                 //go back to the first column
		c.gridy = 2;             //go to the second row
		panelLayout.setConstraints(priorityChart, c);
		scrollPanel.add(priorityChart);


		JScrollPane scrollPane = new javax.swing.JScrollPane(scrollPanel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(scrollPane, BorderLayout.CENTER);
	}

	/** Escapes a value so that it can be placed in a double-quoted XML attribute. */
	private static String escapeXml(String value) {
		// A null value passes through as null.
		if (value == null)
			return null;
		// The ampersand is replaced first so that the entities added afterwards are not escaped
		// twice. For example, a<b becomes a&lt;b, whereas replacing & last would turn it into
		// a&amp;lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Unscaled value; it is 0 when the smaller constructor built the panel.
	 */
	public int getAssigneeChartHeight(){
		return assigneeChartHeight;
	}

	/**
	 * Unscaled value; it is 20 when there was no age data, and 0 after the smaller constructor.
	 */
	public int getAgeChartHeight(){
		return ageChartHeight;
	}

	/**
	 * Returns a clone of the status chart panel
	 */
	public ChartPanel getStatusChartPanel() {
		// Each getter below passes the stored field to cloneChartPanel, including fields that may
		// be null.
		return ReportChartBuilder.cloneChartPanel(statusChart);
	}

	/**
	 * Returns a clone of the severity chart panel
	 */
	public ChartPanel getSeverityChartPanel() {
		return ReportChartBuilder.cloneChartPanel(severityChart);
	}

	/**
	 * Returns a clone of the priority chart panel
	 */
	public ChartPanel getPriorityChartPanel() {
		return ReportChartBuilder.cloneChartPanel(priorityChart);
	}

	/**
	 * Returns a clone of the severity per status chart panel
	 */
	public ChartPanel getSeverityPerStatusChartPanel() {
		return ReportChartBuilder.cloneChartPanel(severityPerStatusChart);
	}

	/**
	 * Returns a clone of the priority per status chart panel
	 */
	public ChartPanel getPriorityPerStatusChartPanel() {
		return ReportChartBuilder.cloneChartPanel(priorityPerStatusChart);
	}

	/**
	 * Returns a clone of the status per assignee chart panel
	 */
	public ChartPanel getStatusPerAssigneeChartPanel() {
		return ReportChartBuilder.cloneChartPanel(statusPerAssigneeChart);
	}

	/**
	 * Returns a clone of the severity per assignee chart panel
	 */
	public ChartPanel getSeverityPerAssigneeChartPanel() {
		return ReportChartBuilder.cloneChartPanel(severityPerAssigneeChart);
	}

	/**
	 * Returns a clone of the priority per assignee chart panel
	 */
	public ChartPanel getPriorityPerAssigneeChartPanel() {
		return ReportChartBuilder.cloneChartPanel(priorityPerAssigneeChart);
	}

	/**
	 * Returns a clone of the status per age chart panel
	 */
	public ChartPanel getStatusPerAgeChartPanel() {
		return ReportChartBuilder.cloneChartPanel(statusPerAgeChart);
	}

	/**
	 * Returns a clone of the severity per age chart panel
	 */
	public ChartPanel getSeverityPerAgeChartPanel() {
		return ReportChartBuilder.cloneChartPanel(severityPerAgeChart);
	}

	/**
	 * Returns a clone of the priority per age chart panel
	 */
	public ChartPanel getPriorityPerAgeChartPanel() {
		return ReportChartBuilder.cloneChartPanel(priorityPerAgeChart);
	}

	/* the charts under the names the report tracks and exports use (report codes 131-156) */

	public ChartPanel getStatusChart() {
		return getStatusChartPanel();
	}

	/**
	 * Same result as getStatusChart; each call goes through cloneChartPanel separately.
	 */
	public ChartPanel getDefectsPerStatusChart() {
		return getStatusChartPanel();
	}

	/**
	 * Alias for getSeverityChartPanel.
	 */
	public ChartPanel getDefectsPerSeverityChart() {
		return getSeverityChartPanel();
	}

	/**
	 * Alias for getPriorityChartPanel.
	 */
	public ChartPanel getDefectsPerPriorityChart() {
		return getPriorityChartPanel();
	}

	/**
	 * Alias for getSeverityPerStatusChartPanel.
	 */
	public ChartPanel getSeverityPerStatusChart() {
		return getSeverityPerStatusChartPanel();
	}

	/**
	 * Alias for getPriorityPerStatusChartPanel.
	 */
	public ChartPanel getPriorityPerStatusChart() {
		return getPriorityPerStatusChartPanel();
	}

	/**
	 * Alias for getStatusPerAssigneeChartPanel.
	 */
	public ChartPanel getStatusPerAssigneeChart() {
		return getStatusPerAssigneeChartPanel();
	}

	/**
	 * Alias for getSeverityPerAssigneeChartPanel.
	 */
	public ChartPanel getSeverityPerAssigneeChart() {
		return getSeverityPerAssigneeChartPanel();
	}

	/**
	 * Alias for getPriorityPerAssigneeChartPanel.
	 */
	public ChartPanel getPriorityPerAssigneeChart() {
		return getPriorityPerAssigneeChartPanel();
	}
}
