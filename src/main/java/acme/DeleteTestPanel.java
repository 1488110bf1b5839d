/*
 * Builds the confirmation panel for deleting the tests selected in the tree, then carries out or
 * drops the delete. The constructor takes a snapshot of the selected nodes. It keeps the id and
 * name of each node of type 6, and shows their ids together with any test ids that hold locked
 * test cases. submit() reads the case ids, deletes the tests, runs the trigger and refreshes the
 * tree. It then rechecks coverage, flags other trees for reload and writes the change log. Both
 * submit() and cancel() end with cleanup() and then PanelNavigator.disposeDeleteTest().
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteTestPanel extends ResultsTabsPanel {
   private final ControlBar buttonBar;
   /**
    * This initializer runs only after super(...) returns, so the superclass constructor must
    * already have set treeTableNode.
    */
   private final TestNode nodeData = (TestNode)treeTableNode.getUserObject();
   /**
    * testIds and testComments are filled together, so index i of each refers to the same test: the
    * id as a decimal string and the node name.
    */
   private final Vector testIds, testComments, selectedNodes;

   public DeleteTestPanel(final TestDetailsPanel tableTestDetails) {
      super(tableTestDetails.getTreeTableNode());

      buttonBar = new ControlBar(0L + 1L + 2L, this);
      // The selection is captured once, here. submit() works on this snapshot even if the tree
      // selection changes while the panel is open.
      selectedNodes = ((TreeFactoryImpl2)AppSettings.contentPanel.getTreePanel().getTreeFactory()).getSelectedNodes();

      testIds = new Vector();
      testComments = new Vector();
      FilterableTreeNode ftnCase;
      TestNode caze;
      for (int i = 0; i < selectedNodes.size(); i++) {
         caze = (TestNode)(ftnCase = (FilterableTreeNode)selectedNodes.get(i)).getUserObject();
         // Only nodes of type 6 give an id and name. For example, three selected nodes of which
         // two have type 6 give testIds and testComments two entries each.
         if (caze.getType() == 6) {
            testIds.add("" + caze.getId());
            testComments.add(caze.getName());
         }
      }

      // look if we have some locked test cases for any selected test
      String lockedTestCasesMessage = "";

      // The reader returns XML; its "id" attributes become an Integer vector. If the vector is
      // empty, the locked warning stays an empty string and adds nothing to the label.
      final Vector lockedTestCasesId = CConversionUtils.xmlListToIntegerVector(ServiceLocator.getReader().getLockedTestcasesXml(testIds),
          "id");

      if (lockedTestCasesId.size() > 0) {
         lockedTestCasesMessage =
             AppSettings.localization.getTerm("warning.content.some_tests_contain_locked_testcases") +
                 "<br/>" +
                 AppSettings.localization.getTerm("label._containing_locked_testcases", "element.Tests") +
                 ":<br/>" +
                 NodeInfo2.formatIdList(lockedTestCasesId, (short) 6) + "<br><br/>";
      }

      // The inline CSS is passed through scaleCss with the app scale and configured font size, so
      // the 13pt base adapts to the display settings.
      final JLabel label =
          new JLabel(
              "<html>" +
                  "<head>" +
                  CStyleUtils.scaleCss(
                      AppContext.scaleX,
                      AppContext.applicationConfigBackup.fontSize,
                      "   <style TYPE=\"text/css\">\n" +
                          "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
                          "   </style>\n") +
                  "</head>" +
                  "<body>" +
                  AppSettings.localization.getTerm("warning.question.Delete_test_confirmation") +
                  "<br><br/>" +
                  AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Tests") +
                  ":<br/>" +
                  NodeInfo2.formatIdList(testIds, (short) 6) +
                  "<br><br/>" +
                  lockedTestCasesMessage +
                  "</body></html>");

      // The message label sits at the top of the panel and the button panel from buttonBar at the
      // bottom.
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(label, BorderLayout.NORTH);
      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Disposes this panel and all its elements, explicitly (especially the <code>buttonBar</code>).
    * 
    */
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del test]  ",
          "disposing all internal components of CPanel_DeleteTest...");
      // Only the button panel is emptied here; cancel() and submit() call this before disposing
      // the panel.
      buttonBar.getButtonPanel().removeAll();
   }

   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del test]  ", "cancel pressed");
      cleanup();
      // Nothing is deleted on cancel; the panel is just cleaned up and closed.
      PanelNavigator.disposeDeleteTest();
   }

   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del test]  ", "submit pressed");
      // #test_ids# is replaced by IN clauses built from testIds, split by
      // splitVectorStringToMultipleInClause. loadMap is called with this query before deleteTests.
      // The map it returns is looked up by the Integer test id in the log loop.
      final String SQL1 =
          "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case "
              + "WHERE table_test.test_id=table_case.test_id "
              + "AND #test_ids# "
              + "ORDER BY test_id, testcase_index ";
      // get all test names and test cases numbers for the logs
      final HashMap dataHashMap =
          ServiceLocator.getTreeManager().loadMap(
              (short) 1003,
              SQL1.replaceFirst("#test_ids#", CConversionUtils.splitVectorStringToMultipleInClause(
                  AppSettings.activeTabIndex, testIds, "table_test.test_id")));
      // delete the test
      final int nbRecordsDeleted = ServiceLocator.getDeleter().deleteTests(testIds);

      // -1 marks a failed delete: the trigger, tree update, coverage check and cache flush are all
      // skipped, and so is the log loop below.
      if (nbRecordsDeleted != -1) {
         // The trigger is only called when AppContext.trigger is set. It receives the ids
         // converted from strings to ints.
         if (AppContext.trigger != null) {
            // create a vector of int containing all the test ids to be deleted
            final Vector testIdsInteger = CConversionUtils.vectorStringToVectorInt(testIds);
            // A trigger result other than 1 is only traced. The tests are already deleted at this
            // point and processing continues.
            if (AppSettings.trigger.onTestsDeleted(testIdsInteger).getResult() != 1) {
               CTraceUtils
                   .trace(
                       (short) 1,
                       AppContext.traceLevel,
                       true,
                       "[main          ]  ",
                       "trigger.onTestsDeleted() returned a failure!");
            }
         }
         // For a read-only tree the whole selected tree is refreshed. Otherwise the nodes are
         // removed from the local model and refreshTestTreeLocal() redraws it.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 7)) {
            AppSettings.contentPanel.refreshTestTreeSelected();
         }
         else {
            System.err.println("===> modifying the model locally to delete a node...");
            for (final Iterator iterator = selectedNodes.iterator(); iterator.hasNext();) {
               // Each selected node is looked up again in testNodeIndex by its key, so the node removed
               // is the one in the current tree.
               final FilterableTreeNode testNode =
                   (FilterableTreeNode)AppSettings.testNodeIndex.get(((NodeInfo2)((FilterableTreeNode)iterator.next())
                       .getUserObject()).getUniqueId());
               // Each node is removed through the tree manager first and then detached from its
               // parent node, so both lose it before the local refresh.
               ServiceLocator.getTreeManager().removeNode((short) 7, testNode);
               testNode.removeFromParent();
            }
            AppSettings.contentPanel.refreshTestTreeLocal();
         }

         // recheck the coverage of specifications, requirements and SUTs
         final CPatch_AutoCorrectCoverage patch_autoCorrectCoverage = new CPatch_AutoCorrectCoverage();
         // Deleted tests can change coverage, so specifications, requirements and SUTs are
         // rechecked in turn after the tree update.
         patch_autoCorrectCoverage.checkAllSpecificationsCoverage();
         patch_autoCorrectCoverage.checkAllRequirementsCoverage();
         patch_autoCorrectCoverage.checkAllSutsCoverage();

         // These flags and the "*" markers for types 10 and 38 mark the other trees as changed.
         // addThreads is given a one-element vector holding service type 8.
         AppSettings.loadStateFD = 1;
         AppSettings.defectTreeChangedTypes.put((short) 10, "*");
         AppSettings.assetTreeChangedTypes.put((short) 38, "*");
         final Vector queryServiceTypeWrapper = new Vector();
         queryServiceTypeWrapper.add(Short.valueOf((short) 8));
         AppSettings.viewSettings.addThreads(queryServiceTypeWrapper);
      }

      // store the tests deleted in the logs database
      // (one test = one log entry)
      if (nbRecordsDeleted != -1)
      for (int i = 0; i < testIds.size(); i++) {
         // Entries were stored as strings by the constructor, so the casts to String hold. The
         // same index i gives the matching name.
         final String testId = (String)testIds.get(i);
         String comment = (String)testComments.get(i);
         if (comment == null) {
            comment = "";
         }
         else if (comment.length() >= 254) {
            // A 300-character name is cut to its first 254 characters. A name of exactly 254 also
            // enters this branch and keeps its length.
            comment = CTextUtils.left(comment, 254);
         }
         // One timestamp per test is shared by the test's own log entry and by the entry for its
         // cases, so both carry the same date.
         final Calendar logDate = CCalendarUtils.getTimezonedInstance();
         // print log
         ServiceLocator.getInserter().insertChange(
             "6", testId, CCalendarUtils.calendarToString(logDate),
             "" + AppSettings.currentUserId, "110", comment);

         // store the test cases deleted in relationship with the parent test deleted
         final CNameAndIdArrayDescriptor nameAndId = (CNameAndIdArrayDescriptor)dataHashMap.get(Integer
             .parseInt(testId));
         // A test with no entry in the map, for example when the join found no case row for it,
         // gets only its own log entry.
         if (nameAndId != null) {
            ServiceLocator.getInserter().insertChanges("7", new Vector(nameAndId.idArray),
                CCalendarUtils.calendarToString(logDate), "" + AppSettings.currentUserId,
                "110", "Due to parent test [T_" + testId + "] deletion");
         }
      }
      // Runs whether or not the delete succeeded, so the panel closes in both cases.
      cleanup();
      PanelNavigator.disposeDeleteTest();
   }

   public ControlBar getButtonBar() {
      return buttonBar;
   }
}
