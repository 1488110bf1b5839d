/*
 * Builds the sprint view: a header bar, a toolbar and a tabbed pane whose details tab is always
 * added and whose other tabs are added only when the matching permission holds, each built from
 * XML the reader returns for this sprint's id. The constructor parses the sprint form first
 * because the sprint type read from it decides the flag handed to the backlog tab. Built panels
 * are kept in fields so that refresh methods can rebuild one and queue a task on the Swing event
 * thread, and so that export, edit tracking and cleanup can reach them. The selected tab index is
 * written to AppContext on every change and restored on construction, so it carries over to the
 * next sprint shown.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class builds the collection of tabs defined for sprints : backlog and velocity panels.
 *
 */
public class SprintTabs
extends ResultsTabsPanel
implements ListParser, ChangeListener
{
    private final SpecNode item;
    private final int sprintId;
    private final String sprintName;
	private final short sprintType;
    final JTabbedPane tabs;
    private final Node xmlRoot;
    
    /**
     * Each panel field stays null until its build method runs; detailsTab is always set during
     * construction because createTabs adds the details tab unconditionally.
     */
    DetailsTab detailsTab;
    private NodeSelectionPanel resourcesTab;
    SprintDispatchPanel backlogTab;
    SprintVelocityChartPanel velocityTab;
    AttachmentsPanel attachmentsTab;
    ChangesPanel changesTab;

    /**
     * The constructor
     * @param treeNode
     */
    public SprintTabs(FilterableTreeNode treeNode)
    {
        super(treeNode);
        // core, panelHeaderbar and panelToolbar are inherited from ResultsTabsPanel and are filled
        // here before the layout below uses them.
        core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppSettings.headerBorder);
		this.item = (SpecNode) treeNode.getUserObject();
		this.sprintId = this.item.getId();
		this.sprintName = this.item.getName();
		
		// get form data
        String data = ServiceLocator.getReader().getSprintForm(""+this.item.getId());
        // Without permission 804 the form is turned into its read-only version before parsing;
        // this parsed copy is only used here to read the sprint type.
        if (!AppSettings.hasPermission(804))
        {
        	data = CConversionUtils.formToReadOnlyForm(data);
        }
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(data);
		this.xmlRoot = xmlDoc.getFirstChild();
		// Form item 3 holds the sprint type; a missing or non-numeric value makes Short.parseShort
		// throw, and construction fails.
		this.sprintType = Short.parseShort(CXmlDocumentFactory.getNodeStringValueFromXPath(this.xmlRoot, "formItem[@id='3']/@value"));
		
		this.panelHeaderbar = new HeaderBar(this.item);
        this.panelToolbar = this.createToolbar();
        // createTabs must run after sprintType is set, since it derives the backlog flag from it.
        this.tabs = this.createTabs(treeNode);

		// build display
		JPanel contents = new JPanel(new BorderLayout());
		contents.add(this.panelToolbar.getToolbar(), BorderLayout.NORTH);
		contents.add(this.tabs, BorderLayout.CENTER);
		this.core.add(this.panelHeaderbar.getLabel(), BorderLayout.NORTH);
		this.core.add(contents, BorderLayout.CENTER);
		// The listener is added before the saved index is restored, so the restore fires
		// stateChanged, which writes the same index back to AppContext.
		this.tabs.addChangeListener(this);
		try
		{
			// If the saved index is out of range, for example 4 when this user only has three
			// tabs, JTabbedPane throws and the catch below leaves the default selection.
			this.tabs.setSelectedIndex(AppContext.sprintTabIndex);
		}
		catch (Exception e)
		{
			;
		}
    }

    private FilterPanel createToolbar()
    {
    	// Each of the 25 slots is a set of button flags passed to FilterPanel; a slot left at zero
    	// adds no buttons, and the two slots below gain their flag only under the matching
    	// permission.
    	long[] buttons= new long[25];
		if (AppContext.hasPermission(1175))
		{
			buttons[9] += 524288L;
		}
		if (AppContext.hasPermission(905))
		{
			buttons[20] += 32L;
		}
		return new FilterPanel(this, buttons);
    }
    
    private JTabbedPane createTabs(FilterableTreeNode treeNode)
	{
		JTabbedPane ret = new JTabbedPane();
		ret.setFont(AppContext.normalPlainFont);
		ret.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		ret.setBorder(AppContext.panelBorder);
		ret.addTab(AppContext.localization.getTerm("label.Details"), null, this.buildDetailsTab().getDisplayPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));
		if (AppContext.hasPermission(1156))
		{
			ret.addTab(AppContext.localization.getTerm("element.Resources"), null, this.buildResourcesTab().getDisplayPanel(), AppContext.localization.getTerm("tooltip.item._get", "element.the_resources"));
		}
		if (AppContext.hasPermission(1158))
		{
			// The backlog flag is true only when the sprint type read from the form equals 30.
			boolean b = (this.sprintType == 30);
			ret.addTab(AppContext.localization.getTerm("label.Backlog"), null, this.buildBacklogTab(b).getDisplayPanel(), AppContext.localization.getTerm("tooltip.item._get", "element.the_backlog"));
		}
		if (AppContext.hasPermission(1160))
		{
			ret.addTab(AppContext.localization.getTerm("label.Velocity"), null, this.buildVelocityTab().getDisplayPanel(), AppContext.localization.getTerm("tooltip.item._get", "element.the_velocity"));
		}
		if (AppContext.hasPermission(1165))
		{
			ret.addTab(AppContext.localization.getTerm("label.Attachments"), null, this.buildAttachmentsTab().getDisplayPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_attachments"));
		}
		if (AppContext.hasPermission(103))
		{
			ret.addTab(AppContext.localization.getTerm("label.Changes"), null, this.buildChangesTab().getDisplayPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_changes"));
		}
		return ret;
	}
    
    //////////////////////////////////////////////////
    public DetailsTab buildDetailsTab()
    {
    	// The form is fetched again instead of reusing the constructor's copy, and made read-only
    	// under a different permission, 1150.
    	String data = ServiceLocator.getReader().getSprintForm(""+this.item.getId());
    	if (!AppContext.hasPermission(1150))
        {
    		data = CConversionUtils.formToReadOnlyForm(data);
        }
    	Document xmlDoc = CXmlDocumentFactory.createXMLDoc(data);
		Node xmlRoot = xmlDoc.getFirstChild();
		//
		data = ServiceLocator.getReader().getSprintUsers(""+this.item.getId());
		Document usersXmlDoc = CXmlDocumentFactory.createXMLDoc(data);
		NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(usersXmlDoc,"//user");
		
		/* determine the most frequent week-end configuration, based on the team roles 
		 * to which the assigned users are members */
		Hashtable h = new Hashtable();
		for (int i = 0; i < nl.getLength(); i++)
		{
			int userId = Integer.parseInt(nl.item(i).getAttributes().getNamedItem("id").getNodeValue());
			String s = CConversionUtils.vectorToDelimitedString((Vector)AppContext.userWeekendDays.get(Integer.valueOf(userId)));
			if (h.get(s) != null)
			{
				h.put(s, ((Integer)h.get(s)).intValue()+1);
			}
			else
			{
				h.put(s, 1);
			}
		}
		String selectedTeam = "";
		int max = 0;
		for (Enumeration e = h.keys(); e.hasMoreElements();)
		{
			String rl = (String) e.nextElement();
			// The strict comparison keeps the first key reached among equal counts, and Hashtable
			// enumeration order is not defined, so ties may be resolved either way.
			if (((Integer) h.get(rl)).intValue() > max)
			{
				selectedTeam = rl;
				max = ((Integer) h.get(rl)).intValue();
			}
		}
		Vector holidays = CConversionUtils.delimitedStringToIntegerVector(selectedTeam);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp sprn task]  ", "week-end settings selected for this sprint: "+holidays);
		
		// create duration based on the assigned users
		int duration=CCalendarUtils.computeWorkingDaysDuration(holidays, 
				  											   CCalendarUtils.stringToCalendar(CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc,"form/formItem[@id='5']/@value")), 
				  											   CCalendarUtils.stringToCalendar(CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc,"form/formItem[@id='6']/@value")));
		// A read-only integer item 7 carrying the computed duration is appended to the form, so
		// the details tab shows it as a field like the others.
		Element el = xmlDoc.createElement("formItem");
		el.setAttribute("type","integer");
		el.setAttribute("id","7");
		el.setAttribute("name",AppContext.localization.getTerm("label.Duration"));
		el.setAttribute("value",""+duration);
		el.setAttribute("readOnly","true");
		xmlRoot.appendChild(el);
		
	    this.detailsTab =  new DetailsTab(this, null, xmlRoot, holidays);
		return this.detailsTab;
    }
    
    private NodeSelectionPanel buildResourcesTab()
	{
		String data = ServiceLocator.getReader().getSprintUsers(""+this.item.getId());
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(data);
		Node xmlRoot = xmlDoc.getFirstChild();
		// The user tree is copied and indexed by id and by name, giving the resources panel
		// lookups against which it matches the assigned users in xmlRoot.
		FilterableTreeNode treeRoot = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
	    Hashtable idIndex = new Hashtable();
		Hashtable nameIndex = new Hashtable();
	    ObjectTreeManager.indexTree(treeRoot, idIndex, nameIndex);
		this.resourcesTab = new NodeSelectionPanel(this, null, treeRoot, idIndex, nameIndex, xmlRoot);
		return this.resourcesTab;
	}
    
	/**
	 * Builds the dispatch panel.
	 * @param isMilestone the milestone flag
	 * @return the dispatch panel
	 */
    public SprintDispatchPanel buildBacklogTab(boolean isMilestone)
    {
    	String data = ServiceLocator.getReader().getSprintBacklog(""+this.item.getId());
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(data);
		Node xmlRoot = xmlDoc.getFirstChild();
		data = ServiceLocator.getReader().getSprintIterationId(""+this.item.getId());
		// The tree manager is reloaded before the iteration tree is copied, so the backlog tree
		// reflects current iteration data.
		ServiceLocator.getTreeManager().loadProjectTree(true, true, false);
		// The project tree is filtered to the sprint's iteration; the iteration id comes back as a
		// string and a non-numeric value makes the Integer parse throw.
		FilterableTreeNode treeRoot = ObjectTreeManager.copyTreeFiltered((short) 6, AppSettings.projectTreeModel, (short) 26, new Integer(data).intValue());
	    Hashtable idIndex = new Hashtable();
		Hashtable nameIndex = new Hashtable();
	    ObjectTreeManager.indexTree(treeRoot, idIndex, nameIndex);
		this.backlogTab = new SprintDispatchPanel(this, null, treeRoot, idIndex, nameIndex, xmlRoot, isMilestone);
		return this.backlogTab;
    }

    //////////////////////////////////////////////////	
	private SprintVelocityChartPanel buildVelocityTab()
	{
		// Velocity and burn data are separate reader calls, each parsed into its own document and
		// handed to the chart panel together.
		String velocityData = ServiceLocator.getReader().getSprintVelocity(""+this.item.getId());
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(velocityData);
		Node velocityXmlRoot = xmlDoc.getFirstChild();
		
		String burnData = ServiceLocator.getReader().getSprintBurnData(""+this.item.getId());
		xmlDoc = CXmlDocumentFactory.createXMLDoc(burnData);
		Node burnXmlRoot = xmlDoc.getFirstChild();
		
		this.velocityTab = new SprintVelocityChartPanel(this, null, velocityXmlRoot, burnXmlRoot);
		return this.velocityTab;
	}
	
	private AttachmentsPanel buildAttachmentsTab()
	{
		String data = ServiceLocator.getReader().getAttachments("table_sprint", "sprint", ""+this.item.getId());
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(data);
		Node xmlRoot = xmlDoc.getFirstChild();
		this.attachmentsTab = new AttachmentsPanel(this, xmlRoot, (short) 6, (short) 28);
		return this.attachmentsTab;
    }
    
    private ChangesPanel buildChangesTab()
	{
		String data = ServiceLocator.getReader().getChanges("28", ""+this.item.getId(),AppSettings.localization);
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(data);
		Node xmlRoot = xmlDoc.getFirstChild();
		this.changesTab = new ChangesPanel(this,xmlRoot,(short) 28);
		return this.changesTab;
	}
    
	//////////////////////////////////////////////////
	
	/**
	 * Selects what panels are to be included in the export document
	 * @see ExportContributor#parseList(String)
	 */
	@Override
	public Vector parseList(String contextDocBasePath)
	{
		Vector ret = new Vector();
		// Charts are exported only when the velocity tab was built. Each chart is cloned and saved
		// at 702 by 347 pixels under a fixed file name in the given directory; a null result is
		// skipped, so the returned vector holds zero, one or two files.
		if (this.velocityTab != null)
		{
			File f = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(this.velocityTab.getVelocityChart()), contextDocBasePath+File.separator+"velocity_graph_details.jpg", 702, 347);
			if (f != null)
			{
				ret.add(f);
			}
			f = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(this.velocityTab.getBurnChart()), contextDocBasePath+File.separator+"velocity_graph_relative.jpg", 702, 347);
			if (f != null)
			{
				ret.add(f);
			}
		}
		return ret;
	}
	
	@Override
	public void cleanup()
	{
		// Releases each panel that was built; fields of tabs the user had no permission for are
		// null and are skipped.
		if (this.detailsTab != null)
		{
			this.detailsTab.release();
		}
		if (this.resourcesTab != null)
		{
			this.resourcesTab.release();
		}
		if (this.backlogTab != null)
		{
			this.backlogTab.release();
		}
		if (this.velocityTab != null)
		{
			this.velocityTab.release();
		}
		if (this.attachmentsTab != null)
		{
			this.attachmentsTab.release();
		}
	}

	@Override
	public HashSet getComponentsBeingEdited()
	{
		HashSet ret = new HashSet();
		// Only the details tab reports edited components; this relies on detailsTab being set
		// during construction.
		ret.addAll(this.detailsTab.getEditedComponents());
		return ret;
	}
	
	@Override
	public void resetComponentsBeingEdited()
	{
		this.detailsTab.resetComponentsBeingEdited();
	}

	//////////////////////////////////////////////////
	
	public void reloadDetails()
	{
		// Rebuilding replaces detailsTab, and the queued task, run later on the event thread,
		// receives this object and so reaches the new panel through its fields.
		this.buildDetailsTab();
		SwingUtilities.invokeLater(new DetailsReloadTask(this));
	}

    public void refreshBacklog()
	{
		// The same permission as in createTabs guards the rebuild, so a backlog tab that was never
		// added is not built here.
		if (AppContext.hasPermission(1158))
		{
			this.buildBacklogTab(this.sprintType == 30);
			SwingUtilities.invokeLater(new TabSelectionTask(this));
		}
	}

	public void refreshVelocity()
	{
		if (AppContext.hasPermission(1160))
		{
			this.buildVelocityTab();
			SwingUtilities.invokeLater(new TabRefreshTask17(this));
		}
	}

	public void refreshAttachments()
	{
	    // Attachments and changes are rebuilt without a permission check, unlike backlog and
	    // velocity.
	    this.attachmentsTab = this.buildAttachmentsTab();
		SwingUtilities.invokeLater(new RulesTabRefreshTask(this));
	}
	
	public void refreshChanges()
	{
	    this.changesTab = this.buildChangesTab();
		SwingUtilities.invokeLater(new ProfileTabsUpdater(this));
	}

	/**
	 * Gets the details panel
	 * @return the details panel
	 */
    public DetailsTab getDetailsTab()
	{
		return detailsTab;
	}

	/**
	 * Gets the backlog panel
	 * @return the backlog panel
	 */
	public SprintDispatchPanel getBacklogTab()
	{
		return this.backlogTab;
	}
	
	/**
	 * Gets the velocity panel
	 * @return the velocity panel
	 */
	public SprintVelocityChartPanel getVelocityTab()
	{
		return velocityTab;
	}
	
	/**
	 * Gets the sprint id
	 * @return the id
	 */
	public int getSprintId()
	{
		return this.sprintId;
	}
	
	/**
	 * Gets the sprint short name
	 * @return the short name
	 */
	public String getSprintName()
	{
		return this.sprintName;
	}
	
	// keep history of the selected tabs 
	
	/**
	 * The state change listener
	 */
	@Override
    public void stateChanged(ChangeEvent e)
    {
        JTabbedPane spn = (JTabbedPane) e.getSource();
        // Runs on every selection change; the stored value is -1 when no tab is selected.
        AppContext.sprintTabIndex = spn.getSelectedIndex();
    }
}
