package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Dialog panel for the DELETE TESTCASES operation of the contextual menu.
 *
 */
public class DeleteTestcasesPanel extends ResultsTabsPanel {

   private final TestNode node; // the node onto which this panel was opened
   
   private final Vector testcaseIds;
   private final Vector testcaseNames;
   private final Vector selectedNodes;
   
   private final ControlBar buttons;

   
   public DeleteTestcasesPanel(ResultsTabsPanel parent) {
      super(parent.getTreeTableNode());
      node = (TestNode) treeTableNode.getUserObject();

      // Define the buttons on the general command bar.
      long honoredActions = 0L + 1L + 2L;
      buttons = new ControlBar(honoredActions, this);

      
      TestNode tn;
      
      // Retrieve command parameters from the panel below
      selectedNodes = ((TreeFactoryImpl2)AppSettings.contentPanel.getTreePanel().getTreeFactory()).getDetailPanel().getTreeFactory().getSelectedNodes();
      testcaseIds = new Vector();
      testcaseNames = new Vector();
      for (int i=0 ; i<selectedNodes.size() ; i++) {
         tn = (TestNode) ((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
         if (tn.getType()==7) {
            testcaseIds.add(""+tn.getId());
            testcaseNames.add(tn.getName());
         }
      }

      String html =
         "<html><head>" 
         + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
            "   <style TYPE=\"text/css\">\n"
            + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
            + "   </style>\n"
            ) + "</head><body>"
         + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_testcases")
         + "<br><br/>"
         + AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Testcases") + ":<br/>"
         + NodeInfo2.formatIdList(testcaseIds, (short) 7)
         + "</body></html>"
         ;
      JLabel label = new JLabel(html);
      
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      
      core.add(label, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   
   /** Disposes all the graphical components this panel embeds. */
   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del case]  ", "disposing all internal components of CPanel_DeleteTestcase...");
      buttons.getButtonPanel().removeAll();
   }
   
   
   //
   // Handler for events from the control bar
   //
   /** Called when the user decided to cancel the pending operation. */
   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del case]  ", "cancel pressed");

      cleanup();
      PanelNavigator.disposeDeleteTestcase();
   }
   
   
   /** Called when the user decided to apply the pending operation. */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del case]  ", "submit pressed");

      // Only the first testcase id is used to find the parent, so all selected testcases are taken
      // to share one parent; an empty selection throws here.
      String testcaseId = ServiceLocator.getReader().resolveId((String)testcaseIds.get(0));
      String parentUniqueId = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(testcaseId));
      TestNode parentData = (TestNode) ((FilterableTreeNode)AppSettings.testNodeIndex.get(parentUniqueId)).getUserObject();

      // The tree, dependent tables and caches are only updated, and the audit entry below only
      // written, when indexOf returns a value other than -1.
      if (ServiceLocator.getDeleter().deleteTestcases(testcaseIds) != -1) {
         if (AppSettings.trigger!=null) {
            // Callback to the event handler.
            Vector results = CConversionUtils.vectorStringToVectorInt(testcaseIds);
            // A trigger result other than 1 is only traced and does not stop the deletion.
            if (AppSettings.trigger.onTestcasesDeleted(results).getResult() != 1) {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestcasesDeleted() returned a failure!");
            }
         }
         
         TestStatusUtils.updateTestExecutabilityInTree(testcaseId);
         
         // Refresh the modified node in the tree.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 7)) {
            AppSettings.contentPanel.refresh();
         } else {
            System.err.println("===> modifying the model locally to delete a node...");
            TestNode parentNodeData = (TestNode) ((FilterableTreeNode)AppSettings.testNodeIndex.get(parentData.getUniqueId())).getUserObject();
            // Without real-time reporting the parent's count is reduced by hand, e.g. 5 testcases
            // with 2 deleted leaves 3.
            parentData.nbTestcases -= testcaseIds.size();
            AppSettings.contentPanel.selectNode(false, parentUniqueId, true);
         }
         
         // Mark the dependent tables for reloading.
         if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
               AppSettings.loadStateFA = 1;
            AppSettings.loadStateCV = 1;
            AppContext.loadStateEW = 1;
            
            Vector roles = new Vector();
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
               roles.add(Short.valueOf((short) 5));
            roles.add(Short.valueOf((short) 4));
            roles.add(Short.valueOf((short) 2));
            AppSettings.viewSettings.addThreads(roles);
         }
         
         // Invalidate the cached dependent data.
         AppContext.sutTreeChangedTypes.put((short) 11, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
      
      // Create the audit-trail entry for the deletion.
      Calendar instant = CCalendarUtils.getTimezonedInstance();
      // The audit entry is not written when the step above was skipped.
      ServiceLocator.getInserter()
         .insertChangesWithInfos("7", testcaseIds, testcaseNames, CCalendarUtils.calendarToString(instant), ""+AppSettings.currentUserId, "110");
      }

      cleanup();
      PanelNavigator.disposeDeleteTestcase();
   }
   
   public ControlBar getControlBar() { return buttons; }
 }
