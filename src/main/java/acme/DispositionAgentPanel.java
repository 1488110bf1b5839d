/*
 * Shows and saves the details of one agent: a FormPanel built from the object id and its XML holds
 * the fields, and a ControlBar supplies the buttons. On submit it first rejects empty mandatory
 * fields, then rejects a name that already has a record, then writes name, description and mail
 * for the agent id. After that write it either commits the content panel or, if no row changed and
 * the agent no longer exists, drops the current session and clears the tree selection. reset and
 * refresh act only on the form panel's date choosers and modified markers.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

////////////////////////////////////////////////////////////////////////////
// Class declaration
////////////////////////////////////////////////////////////////////////////
public class DispositionAgentPanel extends BasePanel
  {
  ////////////////////////////////////////////////////////////////////////////
  // Instance fields
  ////////////////////////////////////////////////////////////////////////////
  private final ControlBar buttonBar;
  private final FormPanel fieldsPanel;

  ////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Constructor.
   */
  public DispositionAgentPanel(ResultsTabsPanel parentPanel, String objectId, Node objectDataXml)
  {
    super(parentPanel);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
    "[disp agnt det ]  ", "disp panel list constructed");
    // ---------------------------------------
    // Button bar
    // ---------------------------------------
    buttonBar = new ControlBar(0L + 2L, this);
    // ---------------------------------------
    // Fields panel
    // ---------------------------------------
    fieldsPanel = new FormPanel(parentPanel, objectId, objectDataXml);
    // ---------------------------------------
    //  Main panel
    // ---------------------------------------
    mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(AppContext.cellBorder);
    mainPanel.add(fieldsPanel.getRootPanel(), BorderLayout.CENTER);
    // The button bar is attached only when the permission check passes, so without it the form
    // shows no buttons; the bar is still created and is still returned by getButtonBar.
    if (AppSettings.hasPermission(1004)) mainPanel.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
  }//constructor

  ////////////////////////////////////////////////////////////////////////////
  // Instance methods
  ////////////////////////////////////////////////////////////////////////////
  @Override
  public ControlBar getButtonBar()
  {
    return buttonBar;
  }

  /**
   * Action performed on submit.
   */
  @Override
  public void submit()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[disp agnt det ]  ", "submit pressed");
    // check if mandatory fields have been filled -------------------
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
    Vector missingMandatoryFields = fieldsPanel.getMissingMandatoryFields();
    // Any missing field aborts the submit before the database is touched. One field gets the
    // singular message; several get the count plus the list, with the collection's brackets
    // stripped and the names wrapped in bold tags.
    if (missingMandatoryFields.size() > 0)
    {
      CUtils.showErrorMessage(mainPanel,
          AppSettings.localization.getTerm("error.title.Operation_impossible"),
          (missingMandatoryFields.size() == 1)?
              AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                  "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields + "")) + "</b>":
                    AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
                        missingMandatoryFields.size() + "", "<b>" +
                            CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields + "")) + "</b>",
                            AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0); 
      return;
    }
    // 0 - NODE ID
    // 1 - Name
    // 2 - Operating system
    // 3 - Description
    String nodeId = fieldsPanel.getItemValue(0);
    String name = fieldsPanel.getItemValue(1);
    String description = fieldsPanel.getItemValue(2);
    String mail = fieldsPanel.getItemValue(3);
    // check DB duplicates
    int count=0;
    {
      // countRecords receives the agent name and the agent id; any count above zero stops the save
      // with an invalid-name error.
      count = ServiceLocator.getReader()
          .countRecords("table_agent", "agent_name", name, "agent_id", nodeId);
      if (count > 0)
      {
        CUtils.showErrorMessage(mainPanel,
            AppContext.localization.getTerm("error.title.Invalid_name"),
            AppContext.localization.getTerm("error.content.Item_already_exists"),
            AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
        return;
      }
    }
    // update the agent shown (form items: 2 operating system, 3 description)
    int updatedRowCount = ServiceLocator.getUpdater().updateAgentDetails(nodeId, name, description, mail);
    // When no row is updated but the agent still exists, the method ends without any message or
    // refresh.
    if ( updatedRowCount > 0)
    {
      // update the tree
      AppSettings.contentPanel.commit();
    } 
    else
      // the node no longer exists: drop the session
      if (!TreeNodeUtils.checkNodeExistsByType((short) 3,
          (short) 24, nodeId))
      {
        // With the agent gone, the session is cleared and the tree selection is reset before
        // returning.
        AppSettings.currentSession = null;
        AppSettings.contentPanel.selectNode(false, null, false);
        return;
      }        
  }//submit

  @Override
  public void reset()
  {
    if (fieldsPanel != null) fieldsPanel.cleanupDateChoosers();  
  }

  /**
   * Builds the set from fieldsPanel.getModifiedValues(), so equal values appear only once.
   */
  @Override
  public HashSet getMissingMandatoryFields()
  {
    // Local variables -----------------------------------------------
    HashSet missingMandatoryFields = new HashSet();
    // Body ----------------------------------------------------------
    missingMandatoryFields.addAll(fieldsPanel.getModifiedValues());
    //
    return missingMandatoryFields;
  }//getMissingMandatoryFields

  @Override
  public void refresh()
  {
    // Clears the form's modified markers; nothing is reloaded here.
    fieldsPanel.clearModified();
  }//refresh
  
}//class DispositionAgentPanel
