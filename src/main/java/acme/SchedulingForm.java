/*
 * Edits a schedule's weekday, start time and end time through a FormPanel, and shows the control
 * bar only to users who hold permission 753. Submit rejects an empty weekday and sends the three
 * values to updateScheduleConf. If the update changes nothing and the schedule node is gone, it
 * clears the session and the selection. Otherwise it computes the next occurrence and stores it as
 * the next start date, refreshing on success. Refresh, getAllNodes and clearModified delegate to
 * the form.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Class SchedulingForm
 *
 */
public class SchedulingForm extends BasePanel
{
   //~ Instance fields ///////////////////////////////////////////////////////////////////////////
   private final ControlBar     buttonBar;
   private final FormPanel   form;

   //~ Constructors //////////////////////////////////////////////////////////////////////////////
   public SchedulingForm(
                         ResultsTabsPanel parent,
                         String           title,
                         Node             model)
   {
      super(parent);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sch conf ]  ", "disp panel list constructed");
      buttonBar = new ControlBar(0L + 2L, this);
      form         = new FormPanel(parent, title, model);
      panel        = new JPanel(new BorderLayout());
      panel.setBorder(AppContext.cellBorder);
      panel.add(form.getRootPanel(), BorderLayout.CENTER);

      // Without permission 753 the buttons are never shown, although getActionPanel still returns
      // the bar.
      if (AppSettings.hasPermission(753))
      {
         panel.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
      }
   }

   //~ Methods ///////////////////////////////////////////////////////////////////////////////////
   @Override
   public ControlBar getActionPanel()
   {
      return buttonBar;
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sch conf ]  ", "submit pressed");

      // The id comes from the panel's inherited model field, not from the Node passed to the
      // constructor.
      int     id          = ((NodeInfo2) model.getTreeTableNode().getUserObject()).getId();
      String  weekDay     = form.getItemValue(11);

      // Only the weekday (item 11) is checked. An empty value shows an error and returns before
      // any update, while the start and end times (items 10 and 12) are sent unchecked.
      if (weekDay.length() == 0)
      {
         CUtils.showErrorMessage(this.panel, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "label.week_day"), AppSettings.localization.getTerm("error.resolution._Select_item", "label.a_week_day", "label.week_days"), 0);

         return;
      }

      String  startTime   = form.getItemValue(10);
      String  endTime     = form.getItemValue(12);

      // check if the schedule has been cancelled
      if (   ServiceLocator.getUpdater().updateScheduleConf("" + id, startTime, weekDay, endTime) <= 0
          && (TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 25, "" + id) == false))
      {
         // This runs only when the update changed no rows (0 or less) and checkNodeExistsByType
         // finds no node for this id. The session and the selection are then cleared.
         AppContext.currentSession = null;
         AppSettings.contentPanel.selectNode(false, null, false);

         return;
      }

      // The next occurrence is derived from the weekday and the end time; the start time plays no
      // part.
      String nextStart = CCalendarUtils.calendarToString(CCalendarUtils.computeNextOccurence(weekDay, endTime));

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sch conf ]  ", "updating schedule next start date: " + nextStart + "...");

      // A count above 0 means a row in table_sch with this schedule_id got its
      // schedule_nextStartDate set.
      if (ServiceLocator.getUpdater().setDate(id, nextStart, "table_sch", "schedule_id", "schedule_nextStartDate") > 0)
      {
         // the next start date has been updated
         AppSettings.contentPanel.refresh();
      }
      else
      {
         // If the write failed but the node still exists, nothing happens and no error is shown.
         if (TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 25, "" + id) == false)
         {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);

            return;
         }
      }
   }

   @Override
   public void refresh()
   {
      if (form != null)
      {
         // Refresh only clears the form's date choosers and reloads no values.
         form.cleanupDateChoosers();
      }
   }

   @Override
   public HashSet getAllNodes()
   {
      // The form's modified values are copied into a new set, so duplicates collapse into one
      // entry.
      HashSet result = new HashSet();

      result.addAll(form.getModifiedValues());

      return result;
   }

   @Override
   public void clearModified()
   {
      form.clearModified();
   }
}
