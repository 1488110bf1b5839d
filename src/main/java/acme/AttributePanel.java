/*
 * Shows the attributes read from an XML node in a ColumnListPanel and, on submit, replaces the
 * stored attributes of a schedule item or a session with the values in that list. The constructor
 * picks the list's last argument from isPrivate. It adds the footer's buttons only for non-private
 * panels whose parent is a SessionResultsPanel or ScheduleItemTabs. submit first deletes the
 * owner's attributes, then inserts each non-empty table returned by the collect methods, stopping
 * after a restart prompt at the first failure.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Panel listing attributes, whose submit stores them for a schedule item or a session.
 */
public class AttributePanel
  extends BasePanel
{
  /**
   * Built with this panel as its second argument; its button panel is placed only under the
   * conditions checked at the end of the constructor.
   */
  private final ControlBar footer;
  private final CampaignNode treeNode;
  /**
   * Package-visible; every collect method reads its values from this list.
   */
  ColumnListPanel display;
  
  
  public AttributePanel(ResultsTabsPanel parent, Node source, Node typeNode, boolean isPrivate)
  {
    super(parent);
    
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp test det ]  ", "disp panel list constructed");
    
    // The parent's tree-table node must carry a CampaignNode user object, otherwise this cast
    // throws ClassCastException.
    treeNode = ((CampaignNode)parent.getTreeTableNode().getUserObject());
    footer = new ControlBar(0L + 2L, this);
    // The two branches differ only in the last argument, -1 for private panels and 6 otherwise;
    // the collect methods also pass 6 as their last argument.
    if (isPrivate) {
      display = new ColumnListPanel(parent, null, source, typeNode, null, (short)1, (short)-1, (short)-1);
    } else {
      display = new ColumnListPanel(parent, null, source, typeNode, null, (short)1, (short)-1, (short)6);
    }
    panel = new JPanel(new BorderLayout());
    panel.setBorder(AppSettings.cellBorder);
    panel.add(display.getPanel(), "Center");
    // Private panels get no footer at all, whatever their parent.
    if (!isPrivate)
    {
      if (((parent instanceof SessionResultsPanel)) || ((parent instanceof ScheduleItemTabs)))
      {
        panel.add(footer.getButtonPanel(), "South");
      }
    }
  }
  



  /**
   * The three collect methods differ only in the first argument passed to getNestedValuesByType: 3, 2
   * and 1.
   */
  public Hashtable collectFirstAttributes()
  {
    // submit stores this table with the Boolean insert calls.
    return display.getNestedValuesByType((short)3, (short)3, (short)0, (short)6);
  }
  

  public Hashtable collectSecondAttributes()
  {
    // submit stores this table with the Integer insert calls.
    return display.getNestedValuesByType((short)2, (short)3, (short)0, (short)6);
  }
  

  public Hashtable collectThirdAttributes()
  {
    // submit stores this table with the String insert calls.
    return display.getNestedValuesByType((short)1, (short)3, (short)0, (short)6);
  }
  




  @Override
  public void submit()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel campaign]  ", "submit pressed");
    // Any parent that is not a ScheduleItemTabs is cast to SessionResultsPanel in the else branch,
    // so other parent types throw ClassCastException there.
    if ((parent instanceof ScheduleItemTabs)) {
      int schedItemId = ((ScheduleItemTabs)parent).getId();
      // Deleting before inserting makes the submit replace the old set rather than add to it; a
      // negative result prompts a restart and nothing is inserted. Ids are passed as decimal
      // strings.
      if (ServiceLocator.getDeleter().deleteScheduleAttributes(""+schedItemId) < 0)
      {
        ErrorHandler2.promptRestartOnSqlError();
        return;
      }
      // An empty table skips its insert. Success means the returned count equals
      // CUtils.countNumberOfEntries of the table, not its size(); e.g. 4 inserted of 5 entries
      // traces both numbers, prompts a restart and returns, so the Integer and String groups are
      // not inserted.
      Hashtable firstAttrData = collectFirstAttributes(); int insertedFirstCount; if (firstAttrData.size() > 0) {
        insertedFirstCount = ServiceLocator.getInserter().insertScheduleBooleanAttributes(firstAttrData, ""+schedItemId);
        if (insertedFirstCount != CUtils.countNumberOfEntries(firstAttrData)) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted attributes: "+insertedFirstCount+" - should be "+CUtils.countNumberOfEntries(firstAttrData)+" !!!");
          ErrorHandler2.promptRestartOnSqlError();
          return;
        }
      }
      
      Hashtable secondAttrData = collectSecondAttributes(); int insertedSecondCount; if (secondAttrData.size() > 0) {
        insertedSecondCount = ServiceLocator.getInserter().insertScheduleIntegerAttributes(secondAttrData, ""+schedItemId);
        if (insertedSecondCount != CUtils.countNumberOfEntries(secondAttrData)) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted attributes: "+insertedSecondCount+" - should be "+CUtils.countNumberOfEntries(secondAttrData)+" !!!");
          ErrorHandler2.promptRestartOnSqlError();
          return;
        }
      }
      
      Hashtable thirdAttrData = collectThirdAttributes(); int insertedThirdCount; if (thirdAttrData.size() > 0) {
        insertedThirdCount = ServiceLocator.getInserter().insertScheduleStringAttributes(thirdAttrData, ""+schedItemId);
        if (insertedThirdCount != CUtils.countNumberOfEntries(thirdAttrData)) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted attributes: "+insertedThirdCount+" - should be "+CUtils.countNumberOfEntries(thirdAttrData)+" !!!");
          ErrorHandler2.promptRestartOnSqlError();
          return;
        }
      }
    } else {
      // Same delete-then-insert sequence as above, keyed by the session id and using the session
      // insert calls.
      int sessionIdType = ((SessionResultsPanel)parent).getSessionId();
      if (ServiceLocator.getDeleter().deleteSessionAttributes(""+sessionIdType) < 0) {
        ErrorHandler2.promptRestartOnSqlError();
        return;
      }
      
      Hashtable firstAttrData = collectFirstAttributes(); int insertedFirstCount; if (firstAttrData.size() > 0) {
        insertedFirstCount = ServiceLocator.getInserter().insertSessionBooleanAttributes(firstAttrData, ""+sessionIdType);
        if (insertedFirstCount != CUtils.countNumberOfEntries(firstAttrData)) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted attributes: "+insertedFirstCount+" - should be "+CUtils.countNumberOfEntries(firstAttrData)+" !!!");
          ErrorHandler2.promptRestartOnSqlError();
          return;
        }
      }
      
      Hashtable secondAttrData = collectSecondAttributes(); int insertedSecondCount; if (secondAttrData.size() > 0) {
        insertedSecondCount = ServiceLocator.getInserter().insertSessionIntegerAttributes(secondAttrData, ""+sessionIdType);
        if (insertedSecondCount != CUtils.countNumberOfEntries(secondAttrData)) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted attributes: "+insertedSecondCount+" - should be "+CUtils.countNumberOfEntries(secondAttrData)+" !!!");
          ErrorHandler2.promptRestartOnSqlError();
          return;
        }
      }
      
      Hashtable thirdAttrData = collectThirdAttributes(); int insertedThirdCount; if (thirdAttrData.size() > 0) {
        insertedThirdCount = ServiceLocator.getInserter().insertSessionStringAttributes(thirdAttrData, ""+sessionIdType);
        if (insertedThirdCount != CUtils.countNumberOfEntries(thirdAttrData)) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted attributes: "+insertedThirdCount+" - should be "+CUtils.countNumberOfEntries(thirdAttrData)+" !!!");
          ErrorHandler2.promptRestartOnSqlError();
          return;
        }
      }
    }
  }
}
