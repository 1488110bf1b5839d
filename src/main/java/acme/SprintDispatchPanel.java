/*
 * Shows the task tree of one sprint, with check, progress and assignee states taken from a tasks
 * XML node, under a header that compares sprint capacity with the work currently selected. The
 * constructor fetches the sprint id, its percentage, its capacity and its users, then builds and
 * checks the tree. It finishes by calling refreshStatistics, which sums the checked nodes into the
 * right-hand statistics table. Submit commits any open cell edit and refuses once the sprint end
 * date is more than a day past. Otherwise it sends progress and assignments to the inserter,
 * records a change entry and refreshes the sibling sprint tabs.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SprintDispatchPanel extends BasePanel implements TreeSpecHost {
    private ControlBar buttonPanel;
    private final boolean readOnly;
    protected ProjectTreeFactory treeFactory;
    
    private final NodeInfo2 sprintNode;
    private final int nodeId;
    private final int sprintId;
    private final short percentage;
    private final int sprintFactor;
    private final Calendar endDate;
    /**
     * idealMd and realMd are set once in the constructor, while requiredMd is rewritten by every
     * refreshStatistics call.
     */
    private double idealMd;
    private double realMd;
    private double requiredMd;
    
    private boolean showingOnlySelectedNodes = false;
    
    /**
     * Built once when the class loads, so the localized column names and the scaled sizes are
     * fixed at that point. The small and large layouts differ only in the preferred width of the
     * description column, 200 versus 250 before scaling.
     */
    private static final String ratesPresentationSmall =
        CStyleUtils.scaleFormSizes(AppContext.scaleX,
                "<Presentation>" + 
                "<Type name=\"rates\" nodeName=\"object\" detailsEnabled=\"false\">" +
                "<Column name=\""+AppContext.localization.getTerm("label.Description")+"\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column>" +
                "<Column name=\""+AppContext.localization.getTerm("label.Value")+"\" preferedSize=\"45\"  minimumSize=\"25\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\"    type=\"string\"></Column>" +
                "</Type>" +
                "</Presentation>"
                );
    private static Node ratesPresentationSmallNode = CXmlDocumentFactory.createXMLDoc(ratesPresentationSmall).getFirstChild();
    
    private static final String ratesPresentationLarge =
        CStyleUtils.scaleFormSizes(AppContext.scaleX,
                "<Presentation>" + 
                "<Type name=\"rates\" nodeName=\"object\" detailsEnabled=\"false\">" +
                "<Column name=\""+AppContext.localization.getTerm("label.Description")+"\" preferedSize=\"250\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column>" +
                "<Column name=\""+AppContext.localization.getTerm("label.Value")+"\" preferedSize=\"45\"  minimumSize=\"25\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\"    type=\"string\"></Column>" +
                "</Type>" +
                "</Presentation>"
                );
    
    private static Node ratesPresentationLargeNode = CXmlDocumentFactory.createXMLDoc(ratesPresentationLarge).getFirstChild();
    private final JPanel headerPanel;
    private final JPanel idealPanel;
    /**
     * Replaced by a new panel on each refreshStatistics call, so it is not final.
     */
    private JPanel consumedPanel;
    
    /** Creates a new instance of SprintDispatchPanel */
    public SprintDispatchPanel(ResultsTabsPanel parentPanel, String str, FilterableTreeNode root, 
            Hashtable nodesTable, Hashtable spNodesTable, Node tasksNode, boolean editable2) {
        super(parentPanel);
        this.readOnly = editable2;
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[disp sprn task]  ", "disp panel list constructed");
        // parentPanel must be a SprintTabs whose tree-table node holds a NodeInfo2, because the
        // casts here throw otherwise.
        sprintNode = (NodeInfo2)parentPanel.getTreeTableNode().getUserObject();
        nodeId = sprintNode.getId();
        sprintFactor = ((SprintTabs) parentPanel).getDetailsTab().getSprintFactor();
        endDate = ((SprintTabs) parentPanel).getDetailsTab().getEndDate();
        
        Document docs = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSprintInfo("" + nodeId));
        // The sprint id is the id attribute of the first object element in the sprint info for
        // this node. That id, not nodeId, is what the form request below uses.
        sprintId = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                docs.getFirstChild(), "/object[position()=1]/@id");
        
        docs = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSprintForm("" + sprintId));
        percentage = CXmlDocumentFactory.getNodeShortValueFromXPath(
                docs.getFirstChild(), "formItem[@id='3']/@value");
        
        long myButtonStates = 0L;
        
        myButtonStates += 2L;
        // the control bar is only shown; the buttonPanel field is not assigned
        ControlBar controlBar = new ControlBar(myButtonStates, this);
        // Capacity is scaled first by sprintFactor and then by percentage, both as percentages.
        // realMd uses the unrounded idealMd. For example, capacity 40, factor 80 and percentage 75
        // give idealMd 40 * 80 / 100 = 32.0 and realMd 32 * 75 / 100 = 24.0, and both are rounded
        // to two decimals afterwards.
        idealMd = Integer.parseInt(ServiceLocator.getReader().getSprintCapacity("" + nodeId));
        idealMd = idealMd * sprintFactor / 100;
        realMd = idealMd * percentage / 100;
        idealMd = CConversionUtils.roundDoubleToDouble(idealMd, 2);
        realMd = CConversionUtils.roundDoubleToDouble(realMd, 2);
        StringBuffer xml = new StringBuffer();
        xml.append("<statistics>");
        xml.append("<object property=\""+AppContext.localization.getTerm("label.Available_ideal_md")+"\" value=\""+idealMd+"\"/>");
        xml.append("<object property=\""+AppContext.localization.getTerm("label.Available_real_md")+"\" value=\""+realMd+"\"/>");
        xml.append("</statistics>");
        Document statisticsDocument = CXmlDocumentFactory.createXMLDoc(xml.toString());
        Node statisticsNode = statisticsDocument.getFirstChild();
        
        ColumnListPanel leftListPanel = new ColumnListPanel(getParentPanel(), null, ratesPresentationSmallNode, statisticsNode);
        idealPanel = new JPanel(new BorderLayout());
        JComponent leftComponent = leftListPanel.getComponent();
        idealPanel.add(leftComponent, java.awt.BorderLayout.NORTH);
        consumedPanel = new JPanel(new BorderLayout());
        // This empty label fills the right cell of the two-column header until refreshStatistics
        // replaces consumedPanel at the end of the constructor.
        consumedPanel.add(new JLabel(""), java.awt.BorderLayout.NORTH);
        
        headerPanel = new JPanel(new GridLayout(0,2));
        headerPanel.add(idealPanel);
        headerPanel.add(consumedPanel);
        
        // The list always starts with -1, so it is never empty even when the sprint has no users;
        // each user id found by //user/@id is added after it.
        Vector internalSelectedNodeIds = new Vector();
        internalSelectedNodeIds.add(new Integer(-1));
        String xPath = "//user/@id";
        Document spNodesDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSprintUsers("" + nodeId));
        NodeList spNodesList = CXmlDocumentFactory.getNodeObjListFromXPath(spNodesDoc, xPath);
        for(int i = 0; i < spNodesList.getLength(); i++) {
            Node auxNode = spNodesList.item(i);
            internalSelectedNodeIds.add(new Integer(Integer.parseInt(auxNode.getNodeValue())) );
        }
        treeFactory = new ProjectTreeFactory(this);
        // The same permission-and-readOnly test picks build mode 3 or 4 here and decides below
        // whether the control bar is shown.
        if(AppContext.hasPermission(1159) && !readOnly) {
            treeFactory.buildTree((short)3, internalSelectedNodeIds, root, nodesTable, spNodesTable);
        } else {
            treeFactory.buildTree((short)4, internalSelectedNodeIds, root, nodesTable, spNodesTable);
        }
        //assign node check states
        final Vector nodes2check = new Vector();
        final Vector engagement = new Vector();
        final Vector assignedTos = new Vector();
        final NodeList tasks = CXmlDocumentFactory.getNodeObjListFromXPath(tasksNode, "task");
        for(int i = 0; i < tasks.getLength(); i++) {
            Node taskNode = tasks.item(i);
            String key = NodeInfo2.uniqueIdFor((short) 27, Integer.parseInt(taskNode.getAttributes().getNamedItem("id").getNodeValue()) );
            FilterableTreeNode usNode = (FilterableTreeNode)treeFactory.getNodeIndex().get(key);
            
            short itemProgress = Short.parseShort( taskNode.getAttributes().getNamedItem("progress").getNodeValue() );
            int itemAssignedTo = -1;
            // When the assignedTo attribute is missing or not an integer, the exception is
            // swallowed and the task keeps -1.
            try {
                itemAssignedTo = Integer.parseInt(taskNode.getAttributes().getNamedItem("assignedTo").getNodeValue() );
            } catch(Exception e) {}
            if(usNode != null) {
                nodes2check.add(usNode);
                engagement.add(new Short(itemProgress));
                assignedTos.add(new Integer(itemAssignedTo));
            }
            
        }
        treeFactory.setNodesSelectState(nodes2check, (short) 2);
        treeFactory.setNodeProgress(nodes2check, engagement);
        treeFactory.setNodeAssignedTo(nodes2check, assignedTos);
        // The tree always opens filtered to checked nodes, and it is fully expanded only when
        // fewer nodes are checked than the configured auto-expand limit.
        treeFactory.getTreeLayout().getSelectedOnlyCheckBox().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectedOnlyCheckBox());
        if(nodes2check.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded() ) {
            treeFactory.expandAllFromRoot();
        }
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppContext.cellBorder);
        mainPanel.add(headerPanel, java.awt.BorderLayout.NORTH);
        mainPanel.add(treeFactory.getPanel(), java.awt.BorderLayout.CENTER);
        if(AppContext.hasPermission(1159) && !readOnly) mainPanel.add(controlBar.getButtonPanel(), java.awt.BorderLayout.SOUTH);
        
        // This must run after mainPanel is assigned, because refreshStatistics adds the header to
        // mainPanel.
        refreshStatistics();
    }
    
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }
    
    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }
    
    @Override
    public void setSelectedColumns(java.util.Vector nuCols) {
        
    }
    
    @Override
    public ControlBar getButtonPanel() {
        return buttonPanel;
    }
    
    /**
     * Sums estimates over the checked nodes. Consumed work is weighted by each node's progress
     * percent, and remaining work is taken before rounding. For example, estimates 5 at 40% and 3
     * at 100% give required 8.0, consumed 2.0 + 3.0 = 5.0 and remaining 3.0. A new right-hand
     * table is then built, and the header is rebuilt and put back in the north slot, which
     * replaces the previous north component.
     */
    public void refreshStatistics() {
        Vector checked = treeFactory.getCheckedNodes2();
        requiredMd = 0d;
        double consumedMd = 0d;
        double estimated = 0d;
        short progress = 0;
        double remainingMd = 0d;
        for(int i = 0; i < checked.size(); i++) {
            SpecNode nodeit = (SpecNode)checked.get(i);
            estimated = nodeit.getEstimated();
            progress = nodeit.getProgress();
            requiredMd += estimated;
            consumedMd += estimated * progress / 100;
        }
        remainingMd = requiredMd - consumedMd;
        requiredMd = CConversionUtils.roundDoubleToDouble(requiredMd, 2);
        consumedMd = CConversionUtils.roundDoubleToDouble(consumedMd, 2);
        remainingMd = CConversionUtils.roundDoubleToDouble(remainingMd, 2);
        StringBuffer xml2 = new StringBuffer();
        xml2.append("<statistics>");
        xml2.append("<object property=\""+AppContext.localization.getTerm("label.Current_selection_required_md")+"\" value=\""+requiredMd+"\"/>");
        xml2.append("<object property=\""+AppContext.localization.getTerm("label.Current_selection_consumed_md")+"\" value=\""+consumedMd+"\"/>");
        xml2.append("<object property=\""+AppContext.localization.getTerm("label.Current_selection_remaining_md")+"\" value=\""+remainingMd+"\"/>");
        xml2.append("</statistics>");
        Document statisticsDocument2 = CXmlDocumentFactory.createXMLDoc(xml2.toString());
        Node statisticsNode2 = statisticsDocument2.getFirstChild();
        
        ColumnListPanel rightListPanel = new ColumnListPanel(getParentPanel(), null, ratesPresentationLargeNode, statisticsNode2);
        consumedPanel = new JPanel(new BorderLayout());
        consumedPanel.add(rightListPanel.getComponent(), java.awt.BorderLayout.NORTH);
        headerPanel.removeAll();
        headerPanel.add(idealPanel);
        headerPanel.add(consumedPanel);
        mainPanel.add(headerPanel, java.awt.BorderLayout.NORTH);
        mainPanel.revalidate();
    }
    
    
    
    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp sprn task]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");
        this.showingOnlySelectedNodes = showingOnlySelectedNodes;
    }
    
    public double getTotalRequired() {
        return requiredMd;
    }
    
    public double getIdealMd() {
        return idealMd;
    }
    public double getRealMd() {
        return realMd;
    }
    
    @Override
    public void onSubmit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp sprn task]  ", "submit pressed");
        
        // Stopping the active editor first moves any value still being typed into the tree, so
        // getProgress below reads it.
        TableCellEditor cellEditor =  treeFactory.getTreeView().getCellEditor();
        if(cellEditor != null) cellEditor.stopCellEditing();
        Calendar today = CCalendarUtils.getTimezonedInstance();
        // The end date is copied before one day is added, so the shared endDate is left unchanged.
        // Submissions are accepted until one day after the end instant.
        Calendar tempEndDate = CCalendarUtils.getTimezonedInstance();
        tempEndDate.setTime(endDate.getTime());
        tempEndDate.add(Calendar.DAY_OF_WEEK, 1);
        if(today.after(tempEndDate)) {
            CUtils.showErrorMessage(this.mainPanel, AppContext.localization.getTerm("error.title.Operation_forbidden"), AppContext.localization.getTerm("error.content.Sprint_terminated"),  AppContext.localization.getTerm("error.resolution.Modify_stop_date"),
                    JOptionPane.OK_OPTION);
            return;
        }
        
        Hashtable progress = treeFactory.getProgress();
        Hashtable assignedTo = treeFactory.getAssignedTo();
        // The inserter's status is compared with the number of progress entries. On a mismatch the
        // method returns before the change record and the tab refreshes.
        int status = ServiceLocator.getInserter().affectTasksToSprint(""+nodeId, progress, assignedTo);
        if (status != progress.size()) {
            return;
        }
        // The change is stamped with today's time and the current user id.
        ServiceLocator.getInserter().insertChange("28", ""+nodeId,
                CCalendarUtils.calendarToString(today), ""+ AppContext.currentUserId, "44", "");
        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectedOnlyCheckBox());
        ((SprintTabs)parent).refreshBacklog();
        ((SprintTabs)parent).getVelocityTab().refresh();
        ((SprintTabs)parent).refreshVelocity();
        AppContext.contentPanel.resetButtons();
        AppContext.contentPanel.refreshStatus();
        
    }
    
}
