/*
 * Shows and edits a schedule's id, name and description through a FormPanel built from an XML
 * node. The ControlBar buttons are added only for holders of permission 751. The name and
 * description loaded at construction are kept. submit first checks mandatory fields and duplicate
 * names, then saves through ServiceLocator. On success it either refreshes the content panel or
 * renames and re-sorts the local tree node, flags changed node types in several trees, and writes
 * one audit entry per changed field. If the update changes nothing and the schedule no longer
 * exists, the current session and selection are cleared.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ScheduleDetailPanel extends BasePanel
{
  private final ControlBar form;
  private final FormPanel detailsTree;
  /**
   * These hold the name and description as loaded at construction. submit compares against them to
   * decide which audit entries to write.
   */
  private String originalName = "",
    originalDescription = "";

  public ScheduleDetailPanel(ResultsTabsPanel parent, String rootNodeLabel, Node elt)
  {
    super(parent);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp sch det  ]  ", "disp panel list constructed");
    form = new ControlBar(0L + 2L, this);

    detailsTree = new FormPanel(parent, rootNodeLabel, elt);

    {
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(AppContext.panelBorder);
      mainPanel.add(detailsTree.getRootPanel(), BorderLayout.CENTER);
 
      // Without permission 751 the button bar is not added, but the form is still built and shown.
      if(AppContext.hasPermission(751))
      {
        mainPanel.add(form.getButtonPanel(), BorderLayout.SOUTH);

      }
    }

    //keeping track of the modified values:
    originalName = detailsTree.getItemValue(1);
    originalDescription = detailsTree.getItemValue(2);
  }

  public FormPanel getDetailsTree()
  {
    return detailsTree;
  }

  @Override
  public ControlBar getButtons()
  {
    return form;
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp sch det  ]  ", "submit pressed");
    //############ checking mandatory fields:
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
    Vector missingFields = detailsTree.getMissingMandatoryFields();
    // Any missing field stops submit before the duplicate check or update. The message uses the
    // singular form for one field and the plural form with a count for several. It lists the field
    // names in bold, from the Vector's string form with its brackets stripped.
    if(missingFields.size() > 0)
    {
      CUtils.showErrorMessage(mainPanel,
        AppContext.localization.getTerm("error.title.Operation_impossible"),
        (missingFields.size() == 1 ? AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>"
        : AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size() + "", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>"),
        AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
        0);

      return;
    }

    // Form items 0, 1 and 2 are the id, name and description. The id must parse as an int for the
    // local tree lookup below.
    final String idValue = detailsTree.getItemValue(0);
    final String nameValue = detailsTree.getItemValue(1);
    final String descValue = detailsTree.getItemValue(2);

    {
      getTabsPanel().getTreeTableNode();
      // A count above zero from the schedule_name duplicate check aborts before any update.
      if(ServiceLocator.getReader().countDuplicates("table_sch", "schedule_name", nameValue, "schedule_id", idValue) > 0)
      {
        CUtils.showErrorMessage(mainPanel,
          AppContext.localization.getTerm("error.title.Invalid_name"),
          AppContext.localization.getTerm("error.content.Item_already_exists"),
          AppContext.localization.getTerm("error.resolution.Set_valid_name"),
          0);

        return;
      }
      // A positive return from the update counts as success. Zero goes to the else branch, which
      // checks whether the schedule still exists.
      if(ServiceLocator.getUpdater().updateScheduleDetails(idValue, nameValue, descValue) > 0)
      {
        // When the type 8 tree is read-only, only the content panel is refreshed and the local
        // model is left alone.
        if(ServiceLocator.getTreeManager().isReadOnly((short) 8))
        {
          {
            AppSettings.contentPanel.refresh();
          }
        }
        else
        {
          System.err.println("===> modifying the model locally to update an existing node...");

          // The node is looked up by the type 25 unique id for this schedule id, then renamed.
          FilterableTreeNode node = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(NodeInfo2.uniqueIdFor((short) 25, Integer.parseInt(idValue)));
          ((CampaignNode) node.getUserObject()).setName(nameValue);

          // The parent is read before removeFromParent, because the node is reinserted under that
          // same parent. TreeNodeUtils gives the index for the new name, so the node takes its
          // sorted place among its siblings.
          FilterableTreeNode parent = (FilterableTreeNode) node.getParent();
          node.removeFromParent();
          int index2 = TreeNodeUtils.insertIndex(parent, nameValue, (short) 25);
          parent.insert(node, index2);

          ServiceLocator.getTreeManager();
          TreeNotifier.addNode((short) 8, node);
          
          {
            AppSettings.contentPanel.refresh();
          }
        }
        
        // These changed-type flags are set only after a successful update, whichever refresh path
        // was taken above.
        AppContext.sutTreeChangedTypes.put((short) 11,"*");
        AppContext.testTreeChangedTypes.put((short) 1,"*");
        AppContext.testTreeChangedTypes.put((short) 2,"*");
        AppContext.testTreeChangedTypes.put((short) 3,"*");
        AppContext.testTreeChangedTypes.put((short) 6,"*");
        AppSettings.defectTreeChangedTypes.put((short) 10,"*");
        
        //audit the modifications to a node definition
        final Calendar now =  CCalendarUtils.getTimezonedInstance();
        // Each changed field gets one audit entry: code 15 for the name and 16 for the
        // description. Both entries share one timestamp and read "old --> new"; renaming A to B
        // gives "A --> B". Unchanged fields write nothing.
        if(!nameValue.equals(originalName))
        {
          ServiceLocator.getInserter().insertChange("25",
          idValue,
          CCalendarUtils.calendarToString(now),
          "" + AppContext.currentUserId,
          "15",
          originalName + " --> " + nameValue);
        }
        if(!descValue.equals(originalDescription))
        {
          ServiceLocator.getInserter().insertChange("25",
          idValue,
          CCalendarUtils.calendarToString(now),
          "" + AppContext.currentUserId,
          "16",
          originalDescription + " --> " + descValue);
        }
      }
      else
      {
        // The update changed no rows. If the schedule is also missing from the type 8 tree, the
        // session is cleared and the selection reset; otherwise nothing happens.
        if(!TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 25, idValue))
        {
          AppSettings.currentSession = null;
          AppContext.contentPanel.selectNode(false, null, false);
        }
      }
    }
  }

  @Override
  public void refresh()
  {
    // Refreshing here only cleans up the form's date choosers.
    if(detailsTree != null)
      detailsTree.cleanupDateChoosers();

  }

  @Override
  public HashSet getMissingFields()
  {
    HashSet missingFields = new HashSet();
    // The set is filled from the form's modified values, and as a HashSet it drops duplicates.
    missingFields.addAll(detailsTree.getModifiedValues());

    return missingFields;
  }

  @Override
  public void reset()
  {
    // Only the form's modified state is cleared; originalName and originalDescription keep their
    // constructor values.
    detailsTree.clearModified();
  }

}
