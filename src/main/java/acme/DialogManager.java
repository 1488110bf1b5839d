/*
 * Applies tree filters that mark nodes linked to the user's current selection, and opens and
 * closes a few dialogs held in static fields. Each filter method reads ids from the selected
 * items, asks ServiceLocator.getReader() for the linked objects as XML, and takes their ids from
 * the object/@id attributes. It then marks those nodes in the tree factory, with state 2 for
 * matches and state 1 for reset. One method instead hands the work to a FilterThread, watched by a
 * Swing Timer and a ProgressMonitor, and starts it through the shared threadState lock. The dialog
 * fields tie show and dispose methods together, so each dispose call relies on its matching show
 * having run first.
 */
package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.util.Vector;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.UIManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DialogManager implements
  BugTrackerConnector, IConstants, IConstantsThread
  {
  private static com.zenrano.xstudio.gui.IconDialog guiPanel;
  private static com.zenrano.xstudio.gui.IconDialog customFieldDialog;
  /**
   * Set by showTestcasesSorting and disposed by disposeTestcaseSorting; it holds only the most
   * recently shown sort dialog.
   */
  private static com.zenrano.xstudio.gui.IconDialog previewWindow;
  /**
   * Set by showCampaignSessionReportChooser and disposed by disposeReportChooser, and only when
   * the chooser was not cancelled at construction.
   */
  private static com.zenrano.xstudio.gui.IconDialog helpWindow;
  private static com.zenrano.xstudio.gui.IconDialog copySutDialog;
  
  /**
   * The monitor, task and timer below are replaced with new instances on each enabled call of
   * applyRequirementPresetFilter, so they always refer to the latest filter run.
   */
  protected static ProgressMonitor progressMonitor;
  protected static FilterWorker pdfReport;
  protected static FilterThread currentTask;
  /**
   * Shared with the FilterThread and its progress listener; applyRequirementPresetFilter locks on
   * it to set state 2 and wake a waiting thread.
   */
  protected static CThreadState threadState;
  protected static Timer filterTimer;
  protected static ProgressMonitor importProgressMonitor;
  protected static CThread workerThread;
  protected static Timer refreshTimer;
   
  /**
   * Unlike the other filters, this one runs on a background FilterThread, with a progress dialog
   * polled by a timer. With flag false it runs nothing and resets every node to state 1.
   */
  public static void applyRequirementPresetFilter(TreeHost2 filterHost, boolean flag, String filter_rule)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking nodes matching preset filter req (" + filter_rule + ")...");
    if (flag)
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter enabled");

      // activate filter
      FilterableTreeNode mainRootNode = filterHost.getTreeFactory().getRootNode();
      // The selected node becomes the root the filter works from, while mainRootNode spans the
      // whole tree.
      FilterableTreeNode filterRootNode = filterHost.getSelectedNode();
    
      if (mainRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root req tree node !!!");
        return;
        }

      if (filterRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root filter tree node !!!");
        return;
        }

      // The progress range is 0 to the requirement count held by the root node's user object, so
      // the root's user object must be a RequirementNode or this cast throws.
      int lengthOfTask = ((RequirementNode) mainRootNode.getUserObject()).getNbRequirements();

      // UIManager.put changes global defaults, so the text and minimum size also apply to later
      // ProgressMonitor and option pane dialogs in the application.
      UIManager.put("ProgressMonitor.progressText", "Requirement tree filtering");
      UIManager.put("OptionPane.minimumSize", new CDimension(AppSettings.scaleX, 400, 110));

      progressMonitor =
        new ProgressMonitor(
          filterHost.getPanel3(),
          "Filtering...",
          "",
          0,
          lengthOfTask);
      // Both delays are zero, so the dialog appears at once instead of after the default wait and
      // estimate.
      progressMonitor.setMillisToDecideToPopup(0);
      progressMonitor.setMillisToPopup(0);
      
      CUtils.sleep(200L);
      
      // An AND rule with no checked type 4 ids falls back to the OR term. For example, with AND
      // selected and getCheckedIdsOfType returning an empty Vector, filter_rule becomes the
      // localized OR term before the thread is built.
      if (filter_rule.equals(AppSettings.localization.getTerm("combobox.AND")) && filterHost.getTreeFactory().getCheckedIdsOfType((short) 4).size() == 0)
        filter_rule = AppContext.localization.getTerm("combobox.OR");
        
      currentTask = new FilterThread(filterHost, threadState, mainRootNode, filterRootNode, filter_rule);

      // The timer is created without a listener because ThreadProgressListener needs the timer in
      // its constructor. The listener is added on the next lines, and every 200 ms tick then calls
      // it.
      filterTimer = new Timer(200, null);
      ThreadProgressListener listener = new ThreadProgressListener(filterHost, filterTimer, progressMonitor, currentTask, threadState);
      filterTimer.addActionListener(listener);

      // notify may only be called while holding the object's monitor, otherwise it throws
      // IllegalMonitorStateException. The state is set to 2 inside the same block, so a thread
      // waiting on threadState sees it when it wakes.
      synchronized (threadState)
        {
        threadState.setState((short) 2);
        threadState.notify();
        }

      // The worker thread starts before the timer, so the first timer tick already has a running
      // task to report on.
      currentTask.start();
      filterTimer.start();
      }
    else
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter disabled");
      // Disabling walks down from the root and puts every node back to state 1. refreshModel then
      // pushes the change to the tree model.
      filterHost.getTreeFactory().setSelectAndFilterStateRecursive(filterHost.getTreeFactory().getRootNode(), (short) 1);
      filterHost.getTreeFactory().refreshModel();
      }
    } 
      
  /**
   * Marks type 4 nodes linked to the selected SUT items. With flag false it resets the whole tree
   * to state 1 instead.
   */
  public static void applySutRequirementFilter(TreeNodeSource componentPanel, boolean flag, String filter_rule)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking requirement nodes inherited from a sut (" + filter_rule + ")...");
    if (flag)
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter enabled");

      // activate filter
      FilterableTreeNode mainRootNode = componentPanel.getTreeFactory().getRootNode();
      
      // Each item is later cast to FilterableTreeNode with a SutNodeData user object, so any other
      // item type makes the loop throw ClassCastException.
      Vector selectedItems = componentPanel.getItems();
          
      if (mainRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root test tree node !!!");
        return;
        }

      // With no selection the method returns before any server call, and it leaves the tree states
      // as they were.
      if (selectedItems == null || selectedItems.size() == 0)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root filter tree node !!!");
        return;
        }

      Vector selectedIds = new Vector();
        
      for (int i = 0; i < selectedItems.size(); i++)
        {
        FilterableTreeNode item = (FilterableTreeNode) selectedItems.get(i);
        SutNodeData nodeData = (SutNodeData) item.getUserObject();
        // The ids are sent as strings: an id of 12 becomes "12" in selectedIds.
        selectedIds.add(nodeData.getId() + "");
        }
        
      // currentTimetagId is passed as a string. The reply is parsed as XML before ids are read from
      // it.
      Document httpRequestDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRequirementsOfSutsXml(0, selectedIds, "" + AppSettings.currentTimetagId));
      
      // Takes every id attribute on an object element at any depth of the reply. An empty reply
      // yields an empty list, and then nothing is marked.
      NodeList idList = CXmlDocumentFactory.getNodeObjListFromXPath(httpRequestDoc, "//object/@id");
      Vector testIds = new Vector();

      for (int i = 0; i < idList.getLength(); i++)
        {
        Node node = idList.item(i);
        String idString = node.getNodeValue();
        // Each attribute is parsed as a decimal int, so a non-numeric id throws
        // NumberFormatException and stops the filter before any node changes state.
        testIds.add(Integer.valueOf(Integer.parseInt(idString)));
        }
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "Filter rule                   = " + filter_rule);
      
      // Under AND, the new result narrows the type 4 ids that are already checked rather than
      // adding to them.
      if (filter_rule.equals(AppContext.localization.getTerm("combobox.AND")))
        {
        Vector filteredIds = componentPanel.getTreeFactory().getCheckedIdsOfType((short) 4);
        
        if (filteredIds.size() > 0)
          {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "already selected requirements = " + filteredIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "current rule selection        = " + testIds);
          
          // The checked ids and the reply ids go through CUtils.vectorIntersection, and only its
          // result is marked below.
          Vector newRules = CUtils.vectorIntersection(filteredIds, testIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "new selection requirements    = " + newRules);
          // Every node is reset to state 1 first, so only the ids from the intersection end up in
          // state 2. Without this reset, nodes checked before and dropped by the intersection
          // would keep their old state.
          componentPanel.getTreeFactory().setAllNodesState((short) 1);
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 4, newRules, (short) 2);
          }
        else
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 4, testIds, (short) 2);
        }
      else // OR
        componentPanel.getTreeFactory().setSelectAndFilterStates((short) 4, testIds, (short) 2);
        
      }
    else
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter disabled");
      componentPanel.getTreeFactory().setSelectAndFilterStateRecursive(componentPanel.getTreeFactory().getRootNode(), (short) 1);
      componentPanel.getTreeFactory().refreshModel();
      }
    } 

  /**
   * Same flow as applySutRequirementFilter, but it selects type 6 nodes from getTestsOfSutsXml on the
   * selected SUT ids.
   */
  public static void applySutTestFilter(TreeNodeSource componentPanel, boolean flag, String filter_rule)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking tests nodes inherited from some suts (" + filter_rule + ")...");
    if (flag)
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter enabled");

      // activate filter
      FilterableTreeNode mainRootNode = componentPanel.getTreeFactory().getRootNode();
      
      Vector selectedItems = componentPanel.getItems();
          
      if (mainRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root test tree node !!!");
        return;
        }

      if (selectedItems == null || selectedItems.size() == 0)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root filter tree node !!!");
        return;
        }

      Vector selectedIds = new Vector();
        
      for (int i = 0; i < selectedItems.size(); i++)
        {
        FilterableTreeNode item = (FilterableTreeNode) selectedItems.get(i);
        SutNodeData nodeData = (SutNodeData) item.getUserObject();
        // The user objects must be SutNodeData, as in applySutRequirementFilter, and each id goes
        // in as its string form.
        selectedIds.add(nodeData.getId() + "");
        }
        
      // Unlike getRequirementsOfSutsXml, this call takes no leading 0 and receives only the ids
      // and the timetag string.
      Document httpRequestDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsOfSutsXml(selectedIds, "" + AppSettings.currentTimetagId));
      
      NodeList idList = CXmlDocumentFactory.getNodeObjListFromXPath(httpRequestDoc, "//object/@id");
      Vector testIds = new Vector();

      for (int i = 0; i < idList.getLength(); i++)
        {
        Node node = idList.item(i);
        String idString = node.getNodeValue();
        testIds.add(Integer.valueOf(Integer.parseInt(idString)));
        }
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "Filter rule            = " + filter_rule);
      
      if (filter_rule.equals(AppContext.localization.getTerm("combobox.AND")))
        {
        // The AND intersection here and the marking below use type 6 ids, where the SUT
        // requirement filter uses type 4.
        Vector filteredIds = componentPanel.getTreeFactory().getCheckedIdsOfType((short) 6);
        
        if (filteredIds.size() > 0)
          {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "already selected tests = " + filteredIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "current rule selection = " + testIds);
          
          Vector newRules = CUtils.vectorIntersection(filteredIds, testIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "new selection tests    = " + newRules);
          // The reset to state 1 before marking keeps only the intersected ids selected, so an
          // earlier selection does not survive the AND.
          componentPanel.getTreeFactory().setAllNodesState((short) 1);
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, newRules, (short) 2);
          }
        else
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        }
      else // OR
        componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        
      }
    else
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter disabled");
      componentPanel.getTreeFactory().setSelectAndFilterStateRecursive(componentPanel.getTreeFactory().getRootNode(), (short) 1);
      componentPanel.getTreeFactory().refreshModel();
      }
    } 

  /**
   * Same flow with RequirementNode items. The ids go to getTestsOfRequirementsXml, which takes a
   * leading 0.
   */
  public static void applyRequirementTestFilter(TreeNodeSource componentPanel, boolean flag, String filter_rule)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking tests nodes inherited from some requirements (" + filter_rule + ")...");
    if (flag)
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter enabled");

      // activate filter
      FilterableTreeNode mainRootNode = componentPanel.getTreeFactory().getRootNode();
      
      Vector selectedItems = componentPanel.getItems();
          
      if (mainRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root test tree node !!!");
        return;
        }

      if (selectedItems == null || selectedItems.size() == 0)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root filter tree node !!!");
        return;
        }

      Vector selectedIds = new Vector();
        
      for (int i = 0; i < selectedItems.size(); i++)
        {
        FilterableTreeNode item = (FilterableTreeNode) selectedItems.get(i);
        // A selected item whose user object is not a RequirementNode makes this cast throw
        // ClassCastException.
        RequirementNode nodeData = (RequirementNode) item.getUserObject();
        selectedIds.add(nodeData.getId() + "");
        }
         
      // The reply is read the same way as in the other filters: every object/@id value becomes an
      // Integer.
      Document httpRequestDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsOfRequirementsXml(0, selectedIds, "" + AppSettings.currentTimetagId));
      
      NodeList idList = CXmlDocumentFactory.getNodeObjListFromXPath(httpRequestDoc, "//object/@id");
      Vector testIds = new Vector();

      for (int i = 0; i < idList.getLength(); i++)
        {
        Node node = idList.item(i);
        String idString = node.getNodeValue();
        testIds.add(Integer.valueOf(Integer.parseInt(idString)));
        }
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "Filter rule            = " + filter_rule);
      
      if (filter_rule.equals(AppContext.localization.getTerm("combobox.AND")))
        {
        Vector filteredIds = componentPanel.getTreeFactory().getCheckedIdsOfType((short) 6);
        
        if (filteredIds.size() > 0)
          {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "already selected tests = " + filteredIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "current rule selection = " + testIds);
          
          Vector newRules = CUtils.vectorIntersection(filteredIds, testIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "new selection tests    = " + newRules);
          // The order matters: reset first, then mark. Swapping the two calls would clear the
          // intersection that was just applied.
          componentPanel.getTreeFactory().setAllNodesState((short) 1);
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, newRules, (short) 2);
          }
        else
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        }
      else // OR
        componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        
      }
    else
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter disabled");
      componentPanel.getTreeFactory().setSelectAndFilterStateRecursive(componentPanel.getTreeFactory().getRootNode(), (short) 1);
      componentPanel.getTreeFactory().refreshModel();
      }
    } 

  /**
   * Same flow with SpecificationNode items and getTestsOfSpecificationsXml.
   */
  public static void applySpecificationTestFilter(TreeNodeSource componentPanel, boolean flag, String filter_rule)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking tests nodes inherited from some specifications (" + filter_rule + ")...");
    if (flag)
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter enabled");

      // activate filter
      FilterableTreeNode mainRootNode = componentPanel.getTreeFactory().getRootNode();
      
      Vector selectedItems = componentPanel.getItems();
          
      if (mainRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root test tree node !!!");
        return;
        }

      if (selectedItems == null || selectedItems.size() == 0)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root filter tree node !!!");
        return;
        }

      Vector selectedIds = new Vector();
        
      for (int i = 0; i < selectedItems.size(); i++)
        {
        FilterableTreeNode item = (FilterableTreeNode) selectedItems.get(i);
        // The user objects must be SpecificationNode instances here.
        SpecificationNode nodeData = (SpecificationNode) item.getUserObject();
        selectedIds.add(nodeData.getId() + "");
        }
      
      // The timetag is sent as a string built by concatenating it with the empty string.
      Document httpRequestDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsOfSpecificationsXml(selectedIds, "" + AppSettings.currentTimetagId));
      
      NodeList idList = CXmlDocumentFactory.getNodeObjListFromXPath(httpRequestDoc, "//object/@id");
      Vector testIds = new Vector();

      for (int i = 0; i < idList.getLength(); i++)
        {
        Node node = idList.item(i);
        String idString = node.getNodeValue();
        testIds.add(Integer.valueOf(Integer.parseInt(idString)));
        }
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "Filter rule            = " + filter_rule);
      
      if (filter_rule.equals(AppContext.localization.getTerm("combobox.AND")))
        {
        Vector filteredIds = componentPanel.getTreeFactory().getCheckedIdsOfType((short) 6);
        
        if (filteredIds.size() > 0)
          {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "already selected tests = " + filteredIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "current rule selection = " + testIds);
          
          Vector newRules = CUtils.vectorIntersection(filteredIds, testIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "new selection tests    = " + newRules);
          // The reset then mark sequence is repeated for the type 6 nodes of the test tree.
          componentPanel.getTreeFactory().setAllNodesState((short) 1);
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, newRules, (short) 2);
          }
        else
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        }
      else // OR
        componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        
      }
    else
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter disabled");
      componentPanel.getTreeFactory().setSelectAndFilterStateRecursive(componentPanel.getTreeFactory().getRootNode(), (short) 1);
      componentPanel.getTreeFactory().refreshModel();
      }
    } 

  /**
   * Same flow with DefectTreeNode items. getTestsOfDefectsXml is given no currentTimetagId value.
   */
  public static void applyDefectTestFilter(TreeNodeSource componentPanel, boolean flag, String filter_rule)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking tests nodes inherited from some defects (" + filter_rule + ")...");
    if (flag)
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter enabled");

      // activate filter
      FilterableTreeNode mainRootNode = componentPanel.getTreeFactory().getRootNode();
      
      Vector selectedItems = componentPanel.getItems();
          
      if (mainRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root test tree node !!!");
        return;
        }

      if (selectedItems == null || selectedItems.size() == 0)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root filter tree node !!!");
        return;
        }

      Vector selectedIds = new Vector();
        
      for (int i = 0; i < selectedItems.size(); i++)
        {
        FilterableTreeNode item = (FilterableTreeNode) selectedItems.get(i);
        // The user objects must be DefectTreeNode instances here.
        DefectTreeNode nodeData = (DefectTreeNode) item.getUserObject();
        selectedIds.add(nodeData.getId() + "");
        }
         
      // Besides the id list, only a leading 0 is passed, so this reply does not depend on
      // AppSettings.currentTimetagId.
      Document httpRequestDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsOfDefectsXml(0, selectedIds));
      
      NodeList idList = CXmlDocumentFactory.getNodeObjListFromXPath(httpRequestDoc, "//object/@id");
      Vector testIds = new Vector();

      for (int i = 0; i < idList.getLength(); i++)
        {
        Node node = idList.item(i);
        String idString = node.getNodeValue();
        testIds.add(Integer.valueOf(Integer.parseInt(idString)));
        }
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "Filter rule            = " + filter_rule);
      
      if (filter_rule.equals(AppContext.localization.getTerm("combobox.AND")))
        {
        Vector filteredIds = componentPanel.getTreeFactory().getCheckedIdsOfType((short) 6);
        
        if (filteredIds.size() > 0)
          {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "already selected tests = " + filteredIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "current rule selection = " + testIds);
          
          Vector newRules = CUtils.vectorIntersection(filteredIds, testIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "new selection tests    = " + newRules);
          // After the reset, the defect-linked tests that are also already checked are the only
          // ones left in state 2.
          componentPanel.getTreeFactory().setAllNodesState((short) 1);
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, newRules, (short) 2);
          }
        else
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        }
      else // OR
        componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        
      }
    else
      {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter disabled");
      componentPanel.getTreeFactory().setSelectAndFilterStateRecursive(componentPanel.getTreeFactory().getRootNode(), (short) 1);
      componentPanel.getTreeFactory().refreshModel();
      }
    } 

  /**
   * Same flow with AssetElement items. getTestsOfAssetsXml takes only the id list.
   */
  public static void applyAssetTestFilter(TreeNodeSource componentPanel, boolean flag, String filter_rule)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking tests nodes inherited from some assets (" + filter_rule + ")...");
    if (flag)
      {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter enabled");

      // activate filter
      FilterableTreeNode mainRootNode = componentPanel.getTreeFactory().getRootNode();
      
      Vector selectedItems = componentPanel.getItems();
          
      if (mainRootNode == null)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root test tree node !!!");
        return;
        }

      if (selectedItems == null || selectedItems.size() == 0)
        {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "null root filter tree node !!!");
        return;
        }

      Vector selectedIds = new Vector();
        
      for (int i = 0; i < selectedItems.size(); i++)
        {
        FilterableTreeNode item = (FilterableTreeNode) selectedItems.get(i);
        // The user objects must be AssetElement instances here.
        AssetElement nodeData = (AssetElement) item.getUserObject();
        selectedIds.add(nodeData.getId() + "");
        }
        
      // Only the id list is sent, with no leading number and no timetag.
      Document httpRequestDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsOfAssetsXml(selectedIds));
      
      NodeList idList = CXmlDocumentFactory.getNodeObjListFromXPath(httpRequestDoc, "//object/@id");
      Vector testIds = new Vector();

      for (int i = 0; i < idList.getLength(); i++)
        {
        Node node = idList.item(i);
        String idString = node.getNodeValue();
        testIds.add(Integer.valueOf(Integer.parseInt(idString)));
        }
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "Filter rule            = " + filter_rule);
      
      if (filter_rule.equals(AppContext.localization.getTerm("combobox.AND")))
        {
        Vector filteredIds = componentPanel.getTreeFactory().getCheckedIdsOfType((short) 6);
        
        if (filteredIds.size() > 0)
          {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "already selected tests = " + filteredIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "current rule selection = " + testIds);

          Vector newRules = CUtils.vectorIntersection(filteredIds, testIds);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "new selection tests    = " + newRules);
          // This is the same AND narrowing as in the other test filters: reset to state 1, then
          // mark the intersection with state 2.
          componentPanel.getTreeFactory().setAllNodesState((short) 1);
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, newRules, (short) 2);
          }
        else
          componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        }
      else // OR
        componentPanel.getTreeFactory().setSelectAndFilterStates((short) 6, testIds, (short) 2);
        
      }
    else
      {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter disabled");
      // Disabling restores state 1 on every node from the root down and refreshes the model, as in
      // the other filters.
      componentPanel.getTreeFactory().setSelectAndFilterStateRecursive(componentPanel.getTreeFactory().getRootNode(), (short) 1);
      componentPanel.getTreeFactory().refreshModel();
      }
    } 
    
  /**
   * The deletion itself is left to the manager, which removes whatever node it has selected.
   */
  public static void deleteFilterTreeNode(ObjectTreeManager manager)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "deleting node (filter tree)...");
    manager.deleteSelectedNode();
    }

  /**
   * Loads the testcases of the owner's tree node and opens them in a sort dialog.
   */
  public static void showTestcasesSorting(SubCasePanel parent)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing testcases sorting...");
    TestOrderPanel frame;
    Node casesNode;

    // The node id comes from the owner's tree factory, which must be a TreeFactoryImpl2 or this
    // cast throws.
    int id = ((TreeFactoryImpl2) parent.getOwner().getTreeFactory()).getNodeId();
    Document casesDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getOrderedTestcasesXml(id));
    // The document's first child is passed to the panel, which is normally the root element of the
    // returned XML.
    casesNode = casesDoc.getFirstChild();

    frame = new TestOrderPanel(parent, casesNode, false);
    previewWindow = new com.zenrano.xstudio.gui.IconDialog();
    // The dialog's preferred size of 850 by 500 is scaled through CDimension with
    // AppContext.scaleX.
    previewWindow.setPreferredSize(new CDimension(AppContext.scaleX, 850, 500));
    // The panel's default button is passed to showDialog along with the dialog and the localized
    // title.
    PanelNavigator.showDialog(previewWindow, frame, AppSettings.localization.getTerm("window_title.Sort_testcases"), frame.getBottomBarPanel().getDefaultButton());
    }

  public static void disposeTestcaseSorting()
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing testcases sorting...");
    // This must follow showTestcasesSorting; before any show, previewWindow is still null and this
    // call throws NullPointerException.
    previewWindow.dispose();
    }

  public static void showCampaignSessionReportChooser(ResultsTabsPanel livePanel)
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing campaign session report chooser...");
    ReportChooserPanel frame = new ReportChooserPanel(livePanel);
    // The panel can mark itself cancelled while being constructed; in that case no dialog is
    // created and helpWindow keeps its previous value.
    if (!frame.isCancelled())
      {
      helpWindow = new com.zenrano.xstudio.gui.IconDialog();
      PanelNavigator.showDialog(helpWindow, frame, AppSettings.localization.getTerm("window_title.Report_chooser"), frame.getButtonBar().getDefaultButton());
      }
    }

  public static void disposeReportChooser()
    {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing campaign session report chooser...");
    // This relies on a dialog having been shown earlier. If none was ever opened, helpWindow is
    // null and this throws.
    helpWindow.dispose();
    }

  /**
   * Applies the connected user's preferences over the settings in use
   * (AppSettings.applicationConfigBackup), after these were rebuilt from the server settings or the
   * preferences changed.
   */
  public static void applyPreferences()
    {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "applying the user preferences...");
    // The backup settings are installed as the server properties first, so the user preferences
    // are layered over them and not over values from an earlier apply.
    com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties.serverProperties = AppSettings.applicationConfigBackup;
    // Without loaded user preferences, the backup settings stay in effect unchanged.
    if (AppSettings.userPreferences != null)
      {
      AppSettings.userPreferences.updateServerProperties();
      }
    }

  }
