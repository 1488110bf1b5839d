/*
 * Shows read-only details of an exploratory session node in a single Details tab, with a header
 * bar above the tabs. The details come from a form the reader returns for the node's id and the
 * integer given to the constructor. CConversionUtils.formToReadOnlyForm turns that form read-only
 * before it is parsed and handed to an ExplorerDetailsPanel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class TreeItemPropertiesPanel extends ResultsTabsPanel
{
    private       final NodeInfo2             treeItem;
                  private final JTabbedPane panTabs;
                  private ExplorerDetailsPanel      panSession;
                  private final int                       itemId;

    public TreeItemPropertiesPanel
    (  final FilterableTreeNode  node
     , final int               protectedFrames
    )
    {
        super (node);

        // The protectedFrames argument is kept as itemId and passed as the second argument when
        // fetching the revision form.
        this.itemId  = protectedFrames;
        core         = new JPanel();
        core.setLayout  (new BorderLayout());
        core.setBorder  (BorderFactory.createEmptyBorder(4,4,4,4));

        // treeItem and itemId must be set before buildTabs runs, because buildItemDetails reads
        // both to fetch the form.
        treeItem       = (NodeInfo2) node.getUserObject();
        panelHeaderbar = new HeaderBar(treeItem);
        panTabs        = buildTabs(node);

        core.add        (panelHeaderbar.getLabel(),BorderLayout.NORTH);
        core.add        (panTabs, BorderLayout.CENTER);
    }

    // Tabs

    private JTabbedPane buildTabs
    (
        final FilterableTreeNode node
    )
    {
        final JTabbedPane jtpResultTabs  = new JTabbedPane();
                          jtpResultTabs.setFont(AppSettings.normalPlainFont);
                          jtpResultTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
                          jtpResultTabs.setBorder(AppSettings.panelBorder);

        jtpResultTabs.addTab(AppSettings.localization.getTerm("label.Details"), null, buildItemDetails().getContentPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));

        return jtpResultTabs;
    }

    private ExplorerDetailsPanel buildItemDetails()
    {
        final Node   tabDetails = CXmlDocumentFactory.createXMLDoc
                                      (
                                       CConversionUtils.formToReadOnlyForm(ServiceLocator.getReader().getExploratorySessionRevisionForm("" + treeItem.getId(), "" + itemId))
                                      ).getFirstChild();

        // The first child of the parsed document is the form element given to the details panel,
        // with false as its last argument. The panel is also kept in panSession.
        panSession = new ExplorerDetailsPanel(this, null, tabDetails, false);
        return panSession;
    }
}
