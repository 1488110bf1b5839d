/*
 * Edits a stored SQL report's name and query in a form and saves only the fields that changed. The
 * constructor builds the form from the given XML node and records the name (item 1) and query
 * (item 2) as originals. submit checks mandatory fields, then renames the report if the name
 * differs and stores a new query version if the query differs, logs one change entry per changed
 * field and refreshes the content panel. markUnchanged, getModifiedKeys and additionalCleanup
 * forward to the form, and item 0 holds the report id that every update is keyed on.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/** This class implements a GUI that allows the user to manage a SQL Report
 */
public class SqlReportDetailsPanel extends BasePanel
{
   /** the buttons for this panel */
   private ControlBar buttonBar;
   /** the form panel */
   private final FormPanel form;
   /** the original value of the SQL report name field */
   private String originalName = "";
   /** the original value of the SQL query field */
   private String originalQuery = "";

   /**
    * Convenience form that asks for the submit button, which is still shown only when the user has
    * permission 1303.
    */
   public SqlReportDetailsPanel ( ResultsTabsPanel i_panel, String i_panelName, Node formNode )
   {
      this(i_panel, i_panelName, formNode, true);
   }

   /** creates an instance of {@link SqlReportDetailsPanel}
    * @param i_panel the host panel
    * @param i_panelName the panel name
    * @param formNode XML node containing the form data
    * @param i_showButtons <code>true</code> if buttons should be visible, <code>false</code> otherwise
    */
   public SqlReportDetailsPanel ( ResultsTabsPanel i_panel, String i_panelName, Node formNode, boolean i_showButtons )
   {
      super(i_panel);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp rep det  ]  ", "disp panel list constructed");
      // The button bar is always created even when it is not displayed, so getButtonBar never
      // returns null.
      ControlBar submitBar = new ControlBar(0L + 2L, this);
      buttonBar = submitBar;

      form = new FormPanel(i_panel, i_panelName, formNode);

      rootPanel   = new JPanel(new BorderLayout());
      rootPanel.setBorder(AppContext.cellBorder);
      rootPanel.add(form.getRootPanel(), BorderLayout.CENTER);
      // Both conditions must hold for the button to appear; ItemDetailsPanel2 passes false, so its
      // details tab shows no submit button.
      if (AppSettings.hasPermission(1303) && i_showButtons)
         rootPanel.add(submitBar.getButtonPanel(), BorderLayout.SOUTH);

      // The originals are read after the form is built, so they hold the values loaded from
      // formNode; submit never reassigns them, so every later comparison is against these loaded
      // values.
      originalName   = form.getItemValue(1);
      originalQuery  = form.getItemValue(2);
   }

   /** gets the button bar for this panel
    *  @return ControlBar the buttons for this panel
    */
   @Override
   public ControlBar getButtonBar ()
   {
      return buttonBar;
   }

   /** insert 'submit' tasks, validate change operations and acknowledge changes
    */
   @Override
   public void submit ()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp rep det  ]  ", "submit pressed");

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
      // The mandatory check runs before any write; one missing field and several use different
      // messages, and the field list is the vector's text passed through
      // removeLeadingAndEndingBrackets.
      Vector missingFields = form.getMissingMandatoryFields();
      if (missingFields.size() > 0)
      {
         String errorMsg = "";
         if (missingFields.size() == 1)
            errorMsg = AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(""+missingFields)) + "</b>";
         else
         {
            errorMsg = AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size() + "", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(""+missingFields)) + "</b>";
         }
         String errorResolutionMsg = AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled");
         CUtils.showErrorMessage(rootPanel, AppSettings.localization.getTerm("error.title.Operation_impossible"), errorMsg, errorResolutionMsg, 0);
         return;
      }

      String id      = form.getItemValue(0);
      String name    = form.getItemValue(1);
      String query   = form.getItemValue(2);
      int effectedRows;
      boolean change = false;

      if (name.equals(originalName) == false)
      {
         // The name is checked against other reports only, excluding this id, so the report does
         // not clash with its own stored name.
         if (ServiceLocator.getReader().countOtherItemsWithValue("table_sqlreport", "sqlreport_name", name,"sqlreport_id", id) > 0)
         {
            CUtils.showErrorMessage(
                     rootPanel,
                     AppContext.localization.getTerm("error.title.Invalid_name"),
                     AppSettings.localization.getTerm("error.content.Item_already_exists"),
                     AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                     0
                     );
            return;
         }

         effectedRows = ServiceLocator.getUpdater().updateSqlReportName(id, name);

         // No updated row and no matching node in the tree clears the session and selection and
         // stops; if the node still exists the rename is dropped and submit goes on to the query.
         if (effectedRows <= 0)
         {
            if (TreeNodeUtils.checkNodeExistsByType((short) 11, (short) 34, id) == false)
            {
               AppSettings.currentSession = null;
               AppSettings.contentPanel.selectNode(false, null, false);
               return;
            }
         }
         else
            change = true;
      }

      // A changed query is stored as a new row rather than edited in place, and the report tag is
      // then moved to that new row.
      if (originalQuery.equals(query) == false)
      {
         // By this point a rename may already be saved, so rejecting the query here keeps the new
         // name but writes no change entry for it.
         if (CSqlUtils.isAuthorizedUserSqlQuery(query) == false)
         {
            CUtils.showErrorMessage(
                     rootPanel,
                     AppSettings.localization.getTerm("error.title.Invalid_query"),
                     AppSettings.localization.getTerm("error.content.Query_must_be_read_only"),
                     AppSettings.localization.getTerm("error.resolution.Set_a_read_only_query"),
                     0
                     );
            return;
         }

         // The counter stays 1 when the stored value is null or not a number, so the new version
         // gets 2; a stored "5" gives 6.
         int changeCounter = 1;
         try
         {
            changeCounter = Integer.parseInt(ServiceLocator.getReader().getQueryChangeCounter(id));
         }
         catch (NumberFormatException e)
         {}


         int newId = ServiceLocator.getRequirementXmlBuilder().insertSqlQuery(id, query, "" + (changeCounter + 1));

         // A failed insert clears the session and selection and skips the change log.
         if (newId <= 0)
         {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
         }
         else change = true;

         effectedRows = ServiceLocator.getRequirementXmlBuilder().moveSqlReportTag(id, ""+newId);
         // A failed tag move also stops here, after the new query row has already been inserted.
         if (effectedRows <= 0)
         {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
         }
      }

      // Both entries share one timestamp, and each entry text has the form old --> new, for
      // example "Sales --> Revenue".
      if (change)
      {
         Calendar calendar = CCalendarUtils.getTimezonedInstance();
         if (originalName.equals(name) == false)
            ServiceLocator.getRequirementXmlBuilder().insertChange(
                  "34",
                  "" + id,
                  CCalendarUtils.calendarToString(calendar),
                  AppSettings.currentUserId + "",
                  "15",
                  originalName + " --> " + name
                  );
         if (originalQuery.equals(query) == false)
            ServiceLocator.getRequirementXmlBuilder().insertChange(
                  "34",
                  "" + id,
                  CCalendarUtils.calendarToString(calendar),
                  AppSettings.currentUserId + "",
                  "22",
                  originalQuery + " --> " + query
                  );
      }

      // The refresh runs on every path that reaches here, including when nothing changed.
      AppSettings.contentPanel.refresh();
   }

   /** gets the description
    *  @return String the description
    */
   public String getDescription ()
   {
      return form.getItemValue(2);
   }

   /** marks field as unchanged
    */
   @Override
   public void markUnchanged ()
   {
      if (form != null)
         form.clearModified();
   }

   /** gets the set of modified keys
    *  @return HashSet the set of modified keys
    */
   @Override
   public HashSet getModifiedKeys ()
   {
      // Copying into a new set gives each caller its own set of the form's modified values.
      HashSet set = new HashSet();
      set.addAll(form.getModifiedValues());
      return set;
   }

   /** performs additional clean up operations
    */
   @Override
   public void additionalCleanup ()
   {
      form.cleanupDateChoosers();
   }
}
