package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/** This class implements a panel for displaying details of a currently selected SQL report
 */
public class ItemDetailsPanel2 extends ResultsTabsPanel
{
   private final NodeInfo2 item;
   private final JTabbedPane tabs;
   private SqlReportDetailsPanel detailsPanel;
   private final int nodeId;

   /** creates an instance of {@link ItemDetailsPanel2}
    */
   public ItemDetailsPanel2 ( FilterableTreeNode treeTableNode, int i_nodeId )
   {
      super(treeTableNode);
      // nodeId must be set before createTabs runs, because the details query below reads it.
      nodeId = i_nodeId;
      core = new JPanel();
      core.setLayout(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
      // The user object must be a NodeInfo2; the header label and the report lookup both use it.
      item = (NodeInfo2)treeTableNode.getUserObject();
      panelHeaderbar = new HeaderBar(item);
      tabs = createTabs(treeTableNode);

      core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
      core.add(tabs, BorderLayout.CENTER);
   }

   /** creates the tabs placed in the component
    *  @return JTabbedPane the {@link JTabbedPane} object
    */
   private JTabbedPane createTabs ( final FilterableTreeNode treeTableNode )
   {
      JTabbedPane tabs = new JTabbedPane();
      tabs.setFont(AppSettings.normalPlainFont);
      tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      tabs.setBorder(AppSettings.panelBorder);
      tabs.addTab(AppSettings.localization.getTerm("label.Details"),
                  null,
                  createDetailsPanel().getPanel(),
                  AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")
                  );
      return tabs;
   }

   /** creates the details panel and populates all of its fields
    *  @return the panel
    */
   private SqlReportDetailsPanel createDetailsPanel ()
   {
      // Both ids go to the service as strings; the returned node fills the form directly.
      Node nodeDetails = ServiceLocator.getReader().getReportDetails(""+item.getId(), ""+nodeId);
      // Buttons are hidden (last argument false), so this tab is read-only whatever the user's
      // permissions.
      detailsPanel = new SqlReportDetailsPanel(this, null, nodeDetails, false);
      return detailsPanel;
   }
}
