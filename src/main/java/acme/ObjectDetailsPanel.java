/*
 * Shows one object's details in a panel with a header bar, a permission-dependent toolbar and tabs
 * for details, revisions and, with permission 103, changes. The content of each tab is fetched
 * from the reader service by the object's id while the panel is built. The chosen tab index is
 * stored in AppSettings on each change and restored on construction, so the next panel opens on
 * the same tab. cleanup and the editing methods work through the details and revisions panels
 * created here.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

/**
 * Panel showing the details, revisions and changes tabs of an object.
 */
public class ObjectDetailsPanel extends ResultsTabsPanel implements ChangeListener
{
  private AssetDetailPanel detailsPanel;
  private AttachmentRevisionsPanel revisionsPanel;
  private final AssetElement item;
  private final int itemId;
  private final short itemType;
  private final JTabbedPane tabs;

  public ObjectDetailsPanel (final FilterableTreeNode node)
  {
    super(node);

    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(AppContext.headerBorder);

    // The node's user object must be an AssetElement, or this cast throws ClassCastException.
    item = (AssetElement)node.getUserObject();
    panelHeaderbar = new HeaderBar(item);

    itemId = item.getId();
    itemType = item.getType();
    panelToolbar = createToolbar( node );
    tabs = createTabs( node );

    final JPanel pnl = new JPanel(new BorderLayout());
    pnl.add( panelToolbar.getToolbar(), BorderLayout.NORTH );
    pnl.add( tabs, BorderLayout.CENTER );

    core.add( panelHeaderbar.getLabel(), BorderLayout.NORTH );
    core.add( pnl, BorderLayout.CENTER );

    // The listener is added only after all tabs exist, so adding them cannot overwrite the saved
    // index; any change the restore below makes writes the same index back.
    tabs.addChangeListener( this );
    try
    {
      // An out-of-range index is ignored: a saved index 2 with no permission 103 leaves two tabs,
      // so setSelectedIndex throws and the first tab stays selected.
      tabs.setSelectedIndex( AppSettings.selectedDetailsTabIndex );
    } catch( final Exception ex ){/* ignored */}
  }

  private FilterPanel createToolbar( final FilterableTreeNode node )
  {
    final long[]      flags = new long[25];
    
    if ( AppSettings.hasPermission( 1405 ) )
      flags[9] += 536870912L;

    if ( AppSettings.hasPermission( 1402 ) )
      flags[11] += 65536L;


    return new FilterPanel(this, flags);
  }

	private JTabbedPane createTabs( final FilterableTreeNode node ) {

		final JTabbedPane pane = new JTabbedPane();
		pane.setFont(AppContext.normalPlainFont);
		pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		pane.setBorder(AppContext.panelBorder);

		final JPanel pnlDetails = createDetailsPanel( (AssetElement)node.getUserObject() );
		pane.addTab( AppSettings.localization.getTerm("label.Details"), null, pnlDetails,
										AppSettings.localization.getTerm("tooltip.item._get",
										"label.some_details"));

			pane.addTab( AppSettings.localization.getTerm("label.Revisions"), null, createRevisionsPanel().getPanel(),
				AppSettings.localization.getTerm("tooltip.item._get",
										"label.the_revisions"));

							// Changes is added last and only with permission 103, giving indices 0
							// Details, 1 Revisions and, when present, 2 Changes.
							if ( AppSettings.hasPermission( 103 ) ) {

								pane.addTab( AppSettings.localization.getTerm("label.Changes"), null, createChangesPanel().getPanel(),
									AppSettings.localization.getTerm("tooltip.item._get",
										"label.the_changes"));
	}
	return pane;
	}

  private JPanel createDetailsPanel( final NodeInfo2 info )
  {
    // Details are read for the current timetag, and the panel built from them is kept in
    // detailsPanel for the editing methods below.
    final Node nodeXml = ServiceLocator.getReader().getObjectDetails(""+info.getId(), AppSettings.localization,
                                                "" + AppSettings.currentTimetagId);

    detailsPanel = new AssetDetailPanel( this, null, nodeXml );
    return detailsPanel.getPanel();
  }

  private AttachmentRevisionsPanel createRevisionsPanel()
  {
    final Node nodeXml = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getItemVersionsXml("37", ""+item.getId(), AppSettings.localization)).getFirstChild();

    revisionsPanel = new AttachmentRevisionsPanel( this, nodeXml );
    return revisionsPanel;
  }

  private ChangesPanel createChangesPanel()
  {
    final Node nodeXml = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getChangesXml
                                              ("37", ""+item.getId(), AppSettings.localization)).getFirstChild();

    return new ChangesPanel( this, nodeXml, (short) 37);
  }

  @Override
  public void cleanup()
  {
    if( detailsPanel != null ) detailsPanel.resetFields();
    if (revisionsPanel != null) revisionsPanel.dispose();
  }

  @Override
  public HashSet getComponentsBeingEdited()
  {
    final HashSet set = new HashSet();
    // A new set is built on each call, so callers can change it without touching the details
    // panel.
    set.addAll( detailsPanel.getMissingFields() );
    return set;
  }

  @Override
  public void resetComponentsBeingEdited()
  {
    detailsPanel.refreshFields();
  }

  @Override
  public void stateChanged(final ChangeEvent e)
  {
    AppSettings.selectedDetailsTabIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();
  }
}
