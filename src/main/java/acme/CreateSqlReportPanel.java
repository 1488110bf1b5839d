package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Panel for creating a SQL report under the selected folder; it shows a name field and a query
 * field and, on submit, stores the report, its query and a history row before switching away.
 */
public class CreateSqlReportPanel extends ResultsTabsPanel
{
	
	// members declaration(s)
	
	private final FormPanel formPanel;
	private final ControlBar controlBar;
	private final ReportNode reportNode;
	
	
	
	
	
	
	public CreateSqlReportPanel( FolderDetailsPanel detailsPanel )
	{

		// The tree node must hold a ReportNode as its user object, otherwise the cast that follows
		// throws.
		super( detailsPanel.getTreeTableNode() );

		// getting the reference to the ReportNode object
		reportNode = ( ( ReportNode ) treeTableNode.getUserObject() );

		// creating the control bar
		controlBar = new ControlBar( 0L + 1L + 2L,
		this );


		// The form is described as XML and parsed by FormPanel; the item ids 0 and 1 are the
		// indexes submit() reads back.
		StringBuffer buffer = new StringBuffer();

		buffer.append( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" );
		buffer.append( "<form>" );
		// The localized label is put into an attribute unescaped, so a term containing a double
		// quote or '<' would break the parse.
		buffer.append( "<formItem type=\"string\"    id=\"0\" name=\""
+ AppSettings.localization.getTerm( "label.Name" ) + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" );
		buffer.append( "<formItem type=\"sql_query\" id=\"1\" name=\"" + AppSettings.localization.getTerm( "label.Sql_query" ) + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>" );
		buffer.append( "</form>" );

		Node node = CXmlDocumentFactory.createXMLDoc( buffer.toString() ).getFirstChild();
		
		formPanel = new FormPanel( this, null, node );

		core = new JPanel( new BorderLayout() );
		core.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );

		core.add( formPanel.getRootPanel(), BorderLayout.CENTER );
		core.add( controlBar.getButtonPanel(), BorderLayout.SOUTH );
	}

	@Override
	public void cleanup()
	{
		// disposing all the components of this panel
		CTraceUtils.trace( ( short ) 3, AppSettings.traceLevel, true,
 "[panel crt rep ]  ", "disposing all internal components of " +
"CPanel_CreateSqlReport..." );

		// Only the children are removed; the panels themselves stay referenced by core.
		formPanel.getRootPanel().removeAll();
		controlBar.getButtonPanel().removeAll();
	}

	@Override
	public void cancel()
	{
		CTraceUtils.trace( ( short ) 3, AppSettings.traceLevel, true,
 "[panel crt rep ]  ", "cancel pressed" );

		// cleaning things before switching to another panel
		cleanup();

		// switching to another panel
		PanelNavigator.disposeCreateSqlReport();
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace( ( short ) 3, AppSettings.traceLevel, true,
 "[panel crt rep ]  ", "submit pressed" );

		// getting the report name
		String reportName = formPanel.getItemValue( 0 );

		// An empty name is rejected before any database call; submit() returns and the panel stays
		// open for correction.
		if ( reportName.length() == 0 )
		{
			CUtils.showErrorMessage( core, AppSettings.localization.getTerm( "error.title.Invalid_name" ), AppSettings.localization.getTerm( "error.content.Empty_name" ), AppSettings.localization.getTerm( "error.resolution.Set_valid_name" ), 0 );
			return;
		}

		// the report name must not be in use yet
		if ( ServiceLocator.getReader().countRows( "table_sqlreport", "sqlreport_name", reportName ) > 0 )
		{
			CUtils.showErrorMessage( core, AppSettings.localization.getTerm( "error.title.Invalid_name" ), AppSettings.localization.getTerm( "error.content.Item_already_exists" ), AppSettings.localization.getTerm( "error.resolution.Set_name_not_already_in_use" ), 0 );
			return;
		}

		// getting the SQL query
		String sqlQuery = formPanel.getItemValue( 1 );

		// Only queries that CSqlUtils accepts as user queries are stored; the error text asks for
		// a read-only query.
		if ( !CSqlUtils.isAuthorizedUserSqlQuery( sqlQuery ) )
		{
			CUtils.showErrorMessage( core, AppSettings.localization.getTerm( "error.title.Invalid_query" ), AppSettings.localization.getTerm( "error.content.Query_must_be_read_only" ), AppSettings.localization.getTerm( "error.resolution.Set_a_read_only_query" ), 0 );
			return;
		}

		// inserting the report
		int itemId = ServiceLocator.getInserter().createSqlReport( "" + reportNode.getId(),
 reportName );
		// Each insert returns an id, and a value of 0 or less means it failed. Rows already
		// inserted by earlier steps are not rolled back; the user is prompted to restart and the
		// panel is left.
		if ( itemId <= 0 )
		{
			ErrorHandler2.promptRestartOnSqlError();

			// switching to another panel
			cleanup();
			PanelNavigator.disposeCreateSqlReport();
		}
		else
		{
			// storing the SQL query of the report
			int linkId = ServiceLocator.getInserter().createSqlReportData( "" + itemId,
 sqlQuery, "1" );

			if ( linkId <= 0 )
			{
				ErrorHandler2.promptRestartOnSqlError();

				// switching to another panel
				cleanup();
				PanelNavigator.disposeCreateSqlReport();
			}
			else
			{
				// The history row refers to the query link id, not to the report id.
				int historyId = ServiceLocator.getInserter().tagSqlReport( "" + linkId, "10" );

				if ( historyId <= 0 )
				{
					ErrorHandler2.promptRestartOnSqlError();

					// switching to another panel
					cleanup();
					PanelNavigator.disposeCreateSqlReport();
				}
				else
				{
					// success, creating the tree node
					if ( ServiceLocator.getTreeManager().isReadOnly( ( short ) 11 ) )
					{
						// the event has been broadcast, only refreshing
						AppSettings.contentPanel.refresh();
					}
					else
					{
						System.err.println( "===> modifying the model locally to insert a new node..." );

						ReportNode reportNodeData = new ReportNode( ( short ) 34, itemId, reportName );

						FilterableTreeNode newNode = new FilterableTreeNode( reportNodeData );

						// The parent is looked up by the folder's unique id; a missing entry would
						// give a null parent and the insert would throw.
						FilterableTreeNode parentNode = ( ( FilterableTreeNode ) AppSettings.sqlReportNodeIndex.get( reportNode.getUniqueId() ) );

						// The index is computed from the name and node type so the new node goes
						// in at its sorted place among its siblings.
						int nodeIndex = TreeNodeUtils.insertIndex( parentNode, reportName, ( short ) 34 );

						parentNode.insert( newNode, nodeIndex );

						// send notification message to all listeners
						ServiceLocator.getTreeManager();
						TreeNotifier.addNode( ( short ) 11, newNode );

						// The new node is selected by the same type 34 and item id it was created
						// with.
						AppSettings.contentPanel.selectNode( false, NodeInfo2.uniqueIdFor( ( short ) 34, itemId ), true );
					}

					// get the current timezoned time
					java.util.Calendar calendar = CCalendarUtils.getTimezonedInstance();

					// recording the creation of the report
					ServiceLocator.getInserter().insertChange( "34",
 "" + itemId, CCalendarUtils.calendarToString( calendar ), "" +
AppSettings.currentUserId, "1", reportName );

					// switching to another panel
					cleanup();
					PanelNavigator.disposeCreateSqlReport();
				}
			}
		}
	}

	// methods declaration(s)

	public ControlBar getControlBar()
	{
		return ( controlBar );
	}

	public FormPanel getFormPanel()
	{
		return ( formPanel );
	}
}
