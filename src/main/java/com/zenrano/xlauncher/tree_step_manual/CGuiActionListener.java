/*
 * Turns button and menu action commands from the manual test launcher into result changes, defect
 * dialogs and attachment handling. Every action reads and writes the shared maps and panels held
 * by the builder's launcher, so the GUI, the tree and the stored results stay in step. A result
 * change always flows the same way: step maps and colours first, then the testcase result, then
 * the result of the enclosing test, and last the database record and an optional failure email.
 * Defect actions apply that same failure update before opening a dialog, then reload the test's
 * defects and refresh the tree.
 */
package com.zenrano.xlauncher.tree_step_manual;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.AssetDetailPanel;
import acme.AttachmentUtils;
import acme.ServiceLocator;
import acme.ServiceLocator;
import acme.DisplayDefinitionDetailPanel;
import acme.EmailBuilderThread;
import acme.FilterableTreeNode;
import acme.PanelNavigator;
import acme.ManualLauncherUtils;
import acme.ResultsTabsPanel;
import acme.TestNode;
import acme.NodeInfo2;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTestcaseProcedureUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio_agent.SessionRunner;
import com.zenrano.xstudio_agent.ExecutionOptions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.w3c.dom.Node;

/**
 * Commands have the form left_middle_right with an optional fourth token: the middle token picks
 * the action, the right token gives the result or the kind of item, and the left token holds the
 * ids.
 */
public class CGuiActionListener implements ActionListener
{
	// construction

	private final CGuiBuilder aguiBuilder;

	/**
	 * The builder supplies the launcher state, the main panel and the tree panel that every
	 * handler reads and updates, so it must be fully built before any action fires.
	 */
	public CGuiActionListener( CGuiBuilder p_guiBuilder )
	{
		aguiBuilder = p_guiBuilder;
	}

	// interface ActionListener

	@Override
	public void actionPerformed( ActionEvent aActionEvent )
	{
		// The five reset-all commands start with an underscore, so splitting them on underscores
		// would give an empty left token. They are matched by whole string and return before the
		// split.
		String lActionKey = aActionEvent.getActionCommand();
		
		// The codes passed to resetAllTestcases match the right-token mapping further down: 1
		// success, 2 failure, 3 indefinite, 0 not executed, 4 not executable.
		if ( lActionKey.equals( "_resetAllTestcaseToSuccess" ) )
		{
			System.out.println( "clicked on all success" );
			aguiBuilder.launcher.resetAllTestcases ( ( short ) 1 );
			return;
		}
		else if ( lActionKey.equals( "_resetAllTestcaseToFailure" ) )
		{
			System.out.println( "clicked on all failure" );
			aguiBuilder.launcher.resetAllTestcases ( ( short ) 2 );
			return;
		}
		else if ( lActionKey.equals( "_resetAllTestcaseToRelative" ) )
		{
			System.out.println( "clicked on all indefinite" );
			aguiBuilder.launcher.resetAllTestcases ( ( short ) 3 );
			return;
		}
		else if ( lActionKey.equals( "_resetAllTestcaseToNotExecuted" ) )
		{
			System.out.println( "clicked on all not executed" );
			aguiBuilder.launcher.resetAllTestcases ( ( short ) 0 );
			return;
		}
		else if ( lActionKey.equals( "_resetAllTestcaseToNotExecutable" ) )
		{
			System.out.println( "clicked on all not executable" );
			aguiBuilder.launcher.resetAllTestcases ( ( short ) 4 );
			return;
		}

		// Any other command needs at least three tokens or the lookups below throw. For example
		// "12-3_result_failure" splits into "12-3", "result" and "failure".
		String[] lTokens = lActionKey.split( "_" );
		
		String lLeftPart = lTokens[ 0 ];
		String lMiddlePart = lTokens[ 1 ];
		String lRightPart = lTokens[ 2 ];
		
		// A right token that names no result, such as "asset" or "testbug", leaves the code at 0.
		// Only the result and resetAllStep branches read it.
		short lNewTestcaseResult = 0;
		if ( lRightPart.equals( "success" ) )
		{
			lNewTestcaseResult = 1;
		}
		else if ( lRightPart.equals( "failure" ) )
		{
			lNewTestcaseResult = 2;
		}
		else if ( lRightPart.equals( "indefinite" ) )
		{
			lNewTestcaseResult = 3;
		}
		else if ( lRightPart.equals( "notexecutable" ) )
		{
			lNewTestcaseResult = 4;
		}
		else if ( lRightPart.equals( "notexecuted" ) )
		{
			lNewTestcaseResult = 0;
		}

		// -1 marks an id that the command does not carry. A testcase index that stays -1 sends
		// result and defect actions down the path without steps.
		int lTestcaseId = -1;
		int lTestcaseIndex = -1;
		int lTestId = -1;

		if ( lMiddlePart.equals( "result" ) || lMiddlePart.equals( "createbug" ) || lMiddlePart.equals( "linkbug" ) )
		{
			// "12-3" gives testcase 12 and step index 3. For a plain "12" the split has one
			// element, so reading the second one throws; the catch leaves the index at -1 and the
			// testcase is then handled as a whole.
			String[] lLeftPartTokens = lLeftPart.split( "-" );
			lTestcaseId = Integer.parseInt( lLeftPartTokens[ 0 ] );
			try
			{
				lTestcaseIndex = Integer.parseInt( lLeftPartTokens[ 1 ] );
			}
			catch ( Exception lException )
			{
			}
			// The test id always comes from the launcher's testcase-to-test map. A testcase id
			// missing from that map makes the unboxing throw here.
			lTestId = ( ( Integer ) aguiBuilder.launcher.hashmapTestcaseIdTestId.get( lTestcaseId ) ).intValue();
		}
		else if ( ( lMiddlePart.equals( "view" ) && lRightPart.equals( "testcaseattachment" ) ) || ( lMiddlePart.equals( "upload" ) && lRightPart.equals( "testcasemessageattachment" ) ) || ( lMiddlePart.equals( "view" ) && lRightPart.equals( "testcasemessageattachment" ) ) )
		{
			// These attachment commands carry a bare testcase id on the left, with no step index.
			lTestcaseId = Integer.parseInt( lLeftPart );
			lTestId = ( ( Integer ) aguiBuilder.launcher.hashmapTestcaseIdTestId.get( lTestcaseId ) ).intValue();
		}
		else if ( lMiddlePart.equals( "resetAllStep" ) )
		{
			lTestcaseId = Integer.parseInt( lLeftPart );
			lTestId = ( ( Integer ) aguiBuilder.launcher.hashmapTestcaseIdTestId.get( lTestcaseId ) ).intValue();
		}
		else
		{
			// All other commands, including the view commands for assets, session and test
			// attachments and defects, carry a test id on the left.
			lTestId = Integer.parseInt( lLeftPart );
		}

		// A step index means the testcase has a step procedure. Its result is then derived from
		// all step results, not taken straight from the command.
		if ( lMiddlePart.equals( "result" ) )
		{
			if ( lTestcaseIndex >= 0 )
			{
				updateStepHashmapsAndColor ( lNewTestcaseResult, lTestcaseId, lTestcaseIndex );
				short lNewTestResult = updateTestcaseAndTestHashmapAndColor_WithProcedure ( lTestcaseId, lTestId );
				updateTestcaseAndTestResultsInDatabase( lTestcaseId, lTestId, lNewTestResult );
			}
			else
			{
				// Without a step index the clicked result is applied to the testcase as a whole,
				// and the comment comes from the single testcase comment pane.
				short lNewTestResult = updateTestcaseAndTestHashmapAndColor_WithoutProcedure ( lNewTestcaseResult, lTestcaseId, lTestId );
				updateTestcaseAndTestResultsInDatabase( lTestcaseId, lTestId, lNewTestResult );
			}
		}
		else if ( lMiddlePart.equals( "resetAllStep" ) )
		{
			// The same result is written to every step from 0 up to the stored step count. With
			// four steps and "12_resetAllStep_success", steps 0 to 3 all become 1 before the
			// testcase and test results are derived again.
			for ( int i=0; i<( ( Integer ) aguiBuilder.launcher.hashmapTestcaseIdNbSteps.get( lTestcaseId ) ).intValue(); i++ )
			{
				updateStepHashmapsAndColor ( lNewTestcaseResult, lTestcaseId, i );
			}
			short lNewTestResult = updateTestcaseAndTestHashmapAndColor_WithProcedure ( lTestcaseId, lTestId );
			updateTestcaseAndTestResultsInDatabase( lTestcaseId, lTestId, lNewTestResult );
		}
		else if ( lMiddlePart.equals( "createbug" ) )
		{
			// Creating a defect first marks the step, or the whole testcase, as failed (2) and
			// saves that. The defect form is therefore opened against a result that is already
			// recorded.
			short lNewTestResult;
			if ( lTestcaseIndex >= 0 )
			{
				updateStepHashmapsAndColor ( ( short ) 2, lTestcaseId, lTestcaseIndex );
				lNewTestResult = updateTestcaseAndTestHashmapAndColor_WithProcedure ( lTestcaseId, lTestId );
			}
			else
			{
				lNewTestResult = updateTestcaseAndTestHashmapAndColor_WithoutProcedure ( ( short ) 2, lTestcaseId, lTestId );
			}
			updateTestcaseAndTestResultsInDatabase( lTestcaseId, lTestId, lNewTestResult );
			// The wait cursor stays set while the header and body are built and the defect dialog
			// is shown, and is reset once that call returns.
			aguiBuilder.getMainPanel(). setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			Vector lParamValuesVectorToInject;
			// Testcases with no parameter values get an empty vector, so parameter substitution
			// still runs on the description and procedure.
			if ( aguiBuilder.launcher.testcaseParamValuesHashMap.get( lTestcaseId ) != null )
			{
				lParamValuesVectorToInject = ( Vector ) aguiBuilder.launcher.testcaseParamValuesHashMap.get( lTestcaseId );
			}
			else
			{
				lParamValuesVectorToInject = new Vector();
			}
			String lCommentaryForBugHeader = "";
			// The header gets the step's comment only when the index is above zero and the comment
			// pane for that index holds text.
			if ( lTestcaseIndex > 0 )
			{
				JTextPane lTextPane = ( JTextPane ) aguiBuilder.launcher.hashmapStepIndexCommentTextPane.get( lTestcaseIndex );
				lCommentaryForBugHeader = lTextPane.getText();
			}
			// The localized title is filled with "TC_" plus the testcase id and "CS_" plus the
			// campaign session id. Testcase 12 in session 5 gives the arguments "TC_12" and
			// "CS_5".
			String lBugHeader = AppSettings.localization .getTerm ( "label.bug_generation_template._title2", "TC_" + lTestcaseId, "CS_" + aguiBuilder.launcher.campaignSessionId );
			if ( lCommentaryForBugHeader != null && lCommentaryForBugHeader.length() > 0 )
			{
				lBugHeader += "\n";
				lBugHeader += "\n";
				lBugHeader += "[u]";
				lBugHeader += AppSettings.localization .getTerm ( "label.bug_generation_template.comment" );
				lBugHeader += ":[/u]";
				lBugHeader += "\n";
				lBugHeader += lCommentaryForBugHeader;
			}
			
			// The body joins the testcase description and its step procedure, each with parameters
			// substituted. The stored procedure is wrapped in CDATA inside a testcase element so
			// it can be turned from grid XML into HTML.
			String lBugBody = AppSettings.localization .getTerm ( "label.bug_generation_template.description" ) + ":\n\n" + ErrorHandler2.replaceTestcaseParams( ( String ) aguiBuilder.launcher.testcaseDescriptionLinkedHashMap.get( lTestcaseId ), lParamValuesVectorToInject ) + "\n\n\n" + AppSettings.localization .getTerm ( "label.bug_generation_template.procedure" ) + ":\n\n" + ErrorHandler2.replaceTestcaseParams( CTestcaseProcedureUtils.testcaseGridProcedureXmlToHtml( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><testcase name=\"Operating pressure\"><![CDATA[" + ( String ) aguiBuilder.launcher.testcaseStepsLinkedHashMap.get( lTestcaseId ) + "]]></testcase>" ), lParamValuesVectorToInject );
			PanelNavigator.showCreateDefectFromLauncher( aguiBuilder.launcher, lTestId, aguiBuilder.launcher.getSutId(), aguiBuilder.launcher.campaignSessionId, aguiBuilder.launcher.instanceId, lBugHeader, lBugBody );
			aguiBuilder.getMainPanel(). setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );

			// The selected tree node is read after the dialog closes, and its unique id is used to
			// refresh the tree at the end of this branch.
			TestNode currentTestNode = ( TestNode ) aguiBuilder.getTreePanel(). getTreeFactory(). getSelectedNode(). getUserObject();

			// refresh the defects of the current test in the current session
			aguiBuilder.getLauncher() .retrieveResultsMessagesAndNbDefectsFromDatabase();
			// The defects are fetched again, filtered to this test and the current session. This
			// lets the tree show a defect that was just created.
			String lAllDefectsXMLString = ServiceLocator. getReader(). getBugsXml( 0, "test_id=" + lTestId, "" + aguiBuilder.launcher.campaignSessionId );
			// The table array is replaced by a new one-element array before parsing. If parsing
			// throws, that element stays null instead of keeping the old defects.
			aguiBuilder.getLauncher(). testDefectsInCurrentSessionHashtable = new Hashtable [ 1 ];
			try
			{
				aguiBuilder.getLauncher(). testDefectsInCurrentSessionHashtable[ 0 ] = ErrorHandler2. parseHashtable( 0, lAllDefectsXMLString );
			}
			catch ( Exception e )
			{
			}

			// The tree refresh runs after the launcher data has been reloaded, so it shows the new
			// defect count.
			aguiBuilder.updateTreePanel ( currentTestNode.getUniqueId() );
		}
		else if ( lMiddlePart.equals( "linkbug" ) )
		{
			// Linking a defect takes the same steps as creating one, but shows the link dialog and
			// passes no header or body text.
			short lNewTestResult;
			if ( lTestcaseIndex >= 0 )
			{
				updateStepHashmapsAndColor ( ( short ) 2, lTestcaseId, lTestcaseIndex );
				lNewTestResult = updateTestcaseAndTestHashmapAndColor_WithProcedure ( lTestcaseId, lTestId );
			}
			else
			{
				lNewTestResult = updateTestcaseAndTestHashmapAndColor_WithoutProcedure ( ( short ) 2, lTestcaseId, lTestId );
			}
			updateTestcaseAndTestResultsInDatabase( lTestcaseId, lTestId, lNewTestResult );
			// The wait cursor covers only the link dialog call.
			aguiBuilder.getMainPanel(). setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			PanelNavigator.showLinkDefect( lTestId, aguiBuilder.launcher.getSutId(), aguiBuilder.launcher.campaignSessionId, aguiBuilder.launcher.instanceId );
			aguiBuilder.getMainPanel(). setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );

			// As in the create branch, the selected node is read after the dialog, and its id is
			// used to rebuild the tree once the defects are reloaded.
			TestNode currentTestNode = ( TestNode ) aguiBuilder.getTreePanel(). getTreeFactory(). getSelectedNode(). getUserObject();

			// refresh the defects of the current test in the current session
			aguiBuilder.getLauncher() .retrieveResultsMessagesAndNbDefectsFromDatabase();
			String lAllDefectsXMLString = ServiceLocator. getReader(). getBugsXml( 0, "test_id=" + lTestId, "" + aguiBuilder.launcher.campaignSessionId );
			aguiBuilder.getLauncher(). testDefectsInCurrentSessionHashtable = new Hashtable [ 1 ];
			try
			{
				aguiBuilder.getLauncher(). testDefectsInCurrentSessionHashtable[ 0 ] = ErrorHandler2. parseHashtable( 0, lAllDefectsXMLString );
			}
			catch ( Exception e )
			{
			}

			aguiBuilder.updateTreePanel ( currentTestNode.getUniqueId() );
		}
		else if ( lMiddlePart.equals( "upload" ) )
		{
			// Only testcase message attachments are handled here. A session message attachment
			// command is accepted and does nothing.
			if ( lRightPart.equals( "testcasemessageattachment" ) )
			{
				System.out.println ( " clicked upload testcase execution attachment on testcase " + lTestcaseId );
				
				Object lTreeStatusBarOwner = null;
				// ask for external file
				JFileChooser lJFileChooser = new JFileChooser( new File ( "data" ) );
				// The chooser opens in a relative "data" folder. A file is uploaded only when the
				// user approves; cancelling skips the upload.
				if ( lJFileChooser.showOpenDialog( aguiBuilder.getMainPanel() ) == JFileChooser.APPROVE_OPTION )
				{
					File inDriveFile = lJFileChooser.getSelectedFile();
					System.out.println ( " chosen file: " + inDriveFile );
					// The upload is tied to the campaign session, the testcase and the launcher
					// instance.
					SessionRunner.uploadTestcaseAttachmentForExecution( inDriveFile, aguiBuilder.launcher.getCampaignSessionId(), lTestcaseId, aguiBuilder.launcher.getInstanceId() );
				}

				// The panel is rebuilt from the server list whether or not a file was uploaded, so
				// cancelling still refreshes it.
				Vector lVector = new Vector();
				lVector.add ( lTestcaseId );
				String lHashXml = ServiceLocator. getReader(). getMessageAttachmentsXml( lVector, "" + aguiBuilder.launcher.campaignSessionId );
				Hashtable lHash = CConversionUtils. xmlHashtableToIntegerCIdAndNameHashtable( lHashXml );
				// The panel comes from a map keyed by testcase id. A testcase with no registered
				// panel makes the removeAll call below throw.
				JPanel lPanelToRefresh = ( JPanel ) aguiBuilder.launcher.hashmapTestcaseIdMessageAttachmentsPanel.get( lTestcaseId );
				lPanelToRefresh. removeAll();
				// The new buttons are given the "<id>_view_testcasemessageattachment_" command
				// prefix and this listener. Their clicks therefore come back into the view branch
				// below, which reads the attachment id from the fourth token.
				ManualLauncherUtils. addAttachmentButtons( lPanelToRefresh, ( Vector ) lHash.get( lTestcaseId ), "" + lTestcaseId, lTestcaseId + "_view" + "_testcasemessageattachment_", this );
				// The container four levels above the panel is revalidated, so layout above the
				// rebuilt panel is computed again.
				lPanelToRefresh.getParent() .getParent() .getParent() .getParent() .revalidate();
			}
			else if ( lRightPart.equals( "sessionmessageattachment" ) )
			{
			}
		}
		else if ( lMiddlePart.equals( "view" ) )
		{
			// View commands need a fourth token holding the item id: an asset id, attachment id or
			// defect id. Without it this line throws.
			String stuff = lTokens[ 3 ];
			
			if ( lRightPart.equals( "asset" ) )
			{
				System.out.println ( " clicked view session asset " + stuff );
				// A two-level tree is built: the asset node sits under a node made from the
				// asset's parent id. The results panel is then given a node that has a parent.
				NodeInfo2 treeNode2 = new NodeInfo2 ( ( short ) 37, stuff );
				NodeInfo2 leftPanelTreeNode = new NodeInfo2 ( ( short ) 3, Integer.parseInt( ServiceLocator. getReader(). getAssetParentId( stuff ) ) );
				FilterableTreeNode tn1 = new FilterableTreeNode ( treeNode2 );
				FilterableTreeNode tn2 = new FilterableTreeNode ( leftPanelTreeNode );
				tn2.add( tn1 );
				// The results panel only provides context for the detail panel; it is not shown
				// directly here.
				ResultsTabsPanel topcard = new ResultsTabsPanel( tn1 );
				IconDialog dialog = new IconDialog();
				// The minimum size keeps the asset dialog at least 600 by 700 pixels.
				dialog.setMinimumSize( new Dimension( 600, 700 ) );
				// The asset is loaded with the current localization and the current timetag id.
				Node lStepNode = ServiceLocator. getReader(). getAssetNode( stuff, AppSettings.localization, "" + AppSettings.currentTimetagId );
				AssetDetailPanel detailPanel = new AssetDetailPanel( topcard, null, lStepNode, true );
				detailPanel.setDialog( dialog );
				detailPanel.setLauncher( aguiBuilder.getLauncher() );

				PanelNavigator.showDialog( dialog, detailPanel, AppSettings.localization. getTerm ( "window_title.Edit_asset" ), false, false, null, null );

			}
			else if ( lRightPart.equals( "sessionattachment" ) )
			{
				System.out.println ( " clicked view session attachment " + stuff + " on session " + aguiBuilder.getLauncher() .getCampaignSessionId() );

				// Each attachment kind uses its own type code when downloading. A null file means
				// nothing was downloaded and nothing is opened.
				File lInDriveFile = AttachmentUtils. downloadAttachment( ( short ) 9, Integer.parseInt( stuff ), false, false );
				if ( lInDriveFile != null )
				{
					CUtils. openFile( lInDriveFile );
				}
			}
			else if ( lRightPart.equals( "testattachment" ) )
			{
				System.out.println ( " clicked view test attachment " + stuff + " on test " + lTestId );

				File lInDriveFile = AttachmentUtils. downloadAttachment( ( short ) 6, Integer.parseInt( stuff ), false, false );
				if ( lInDriveFile != null )
				{
					CUtils. openFile( lInDriveFile );
				}
			}
			else if ( lRightPart.equals( "testbug" ) )
			{
				System.out.println ( " clicked view bug " + stuff + " on test " + lTestId );

				String defectId = stuff;
				
				// Only the first configured bug tracking database type decides how a defect is
				// shown.
				switch ( AppSettings.bugTrackingDatabaseTypes[ 0 ] )
				{
				// Type 1 opens the full defect editor, built on a tree node placed under the
				// defect's parent node, the same way as for assets.
				case 1 :
				{
					NodeInfo2 treeNode2 = new NodeInfo2 ( ( short ) 10, defectId );
					NodeInfo2 leftPanelTreeNode = new NodeInfo2 ( ( short ) 3, Integer.parseInt( ServiceLocator. getReader(). getDefectParentId( defectId ) ) );
					FilterableTreeNode tn1 = new FilterableTreeNode ( treeNode2 );
					FilterableTreeNode tn2 = new FilterableTreeNode ( leftPanelTreeNode );
					tn2.add( tn1 );
					ResultsTabsPanel topcard = new ResultsTabsPanel( tn1 );
					aguiBuilder.getMainPanel(). setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
					PanelNavigator.showEditDefect( defectId, topcard, aguiBuilder.launcher, aguiBuilder.launcher.getSutId(), aguiBuilder.launcher.campaignSessionId, aguiBuilder.launcher.instanceId, lTestId );
					aguiBuilder.getMainPanel(). setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
					break;
				}
				// Types 3 to 15 resolve the defect key through bug tracking engine 0. The returned
				// XML is parsed, and its first child is shown in a detail panel.
				case 3 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
				case 8 :
				case 9 :
				case 10 :
				case 11 :
				case 12 :
				case 13 :
				case 14 :
				case 15 :
				{
					IconDialog dialog = new IconDialog();
					// The string from resolveKey must be well-formed XML, or building the document
					// fails.
					Node lBugNode = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getBugTrackingEngine(0). resolveKey( defectId ) ).getFirstChild();
					PanelNavigator.showDialog( dialog, new DisplayDefinitionDetailPanel( null, null, lBugNode ), AppSettings.localization. getTerm ( "window_title.Edit_defect" ), false, false, null, null );
					break;
				}
				// Any other database type ignores the click.
				default :
				{
					break;
				}
				}
			}
			else if ( lRightPart.equals( "testcaseattachment" ) )
			{
				System.out.println ( " clicked view testcase attachment " + stuff + " on testcase " + lTestcaseId );

				// Testcase attachments are downloaded by attachment id and opened only if the
				// download returns a file.
				File lInDriveFile = AttachmentUtils. downloadAttachment( ( short ) 7, Integer.parseInt( stuff ), false, false );
				if ( lInDriveFile != null )
				{
					CUtils. openFile( lInDriveFile );
				}
			}
			else if ( lRightPart.equals( "testcasemessageattachment" ) )
			{
				System.out.println ( " clicked view testcase message attachment " + stuff + " on testcase " + lTestcaseId );

				// Message attachments added during execution use their own type code. This matches
				// the buttons built in the upload branch.
				File lInDriveFile = AttachmentUtils. downloadAttachment( ( short ) 50, Integer.parseInt( stuff ), false, false );
				if ( lInDriveFile != null )
				{
					CUtils. openFile( lInDriveFile );
				}
			}
		}

	}

	/**
	 * Records one step's result, timestamp and current comment text under the testcase id and
	 * colours that step's row. The per-testcase step maps must already exist, or the put calls
	 * throw.
	 */
	public void updateStepHashmapsAndColor ( short p_NewTestcaseStepResult, int p_TestcaseId, int p_TestcaseIndex )
	{
		// The step widget maps are keyed by step index only, so they hold the rows of the testcase
		// currently on screen. Any index passed here must have its four widgets registered.
		JEditorPane lCurrentStepJEditorPane = ( JEditorPane ) aguiBuilder.launcher.hashmapStepIndexStepPanel.get( p_TestcaseIndex );
		JEditorPane lCurrentCheckJEditorPane =( JEditorPane ) aguiBuilder.launcher.hashmapStepIndexCheckPanel.get( p_TestcaseIndex );
		JPanel lCurrentResultJPanel = ( JPanel ) aguiBuilder.launcher.hashmapStepIndexResultPanel.get( p_TestcaseIndex );
		JTextPane lCurrentCommentTextPane = ( JTextPane ) aguiBuilder.launcher.hashmapStepIndexCommentTextPane.get( p_TestcaseIndex );
		
		( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepResults.get( p_TestcaseId ) ).put( p_TestcaseIndex, p_NewTestcaseStepResult );
		( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepTimestamps.get( p_TestcaseId ) ).put( p_TestcaseIndex, CCalendarUtils.getCurrentTime() );
		( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepComments.get( p_TestcaseId ) ).put( p_TestcaseIndex, lCurrentCommentTextPane.getText() );
		// The step, check and result panels all take the colour for the new step result. The
		// comment pane keeps its background.
		Color lWantedColor = ManualLauncherUtils.resultColor ( p_NewTestcaseStepResult );
		lCurrentStepJEditorPane.setBackground ( lWantedColor );
		lCurrentCheckJEditorPane.setBackground ( lWantedColor );
		lCurrentResultJPanel.setBackground ( lWantedColor );
		aguiBuilder.getMainPanel(). revalidate();
		aguiBuilder.getMainPanel(). repaint();
	}
	
	/**
	 * Derives the testcase result from all its step results, then the test result from all its
	 * testcases, then updates the stored results, the testcase panel, the header labels and both
	 * tree nodes. Call it after updateStepHashmapsAndColor so the latest step is included.
	 */
	public short updateTestcaseAndTestHashmapAndColor_WithProcedure( int p_TestcaseId, int p_TestId )
	{
		JLabel lTestcaseStepLabel = aguiBuilder.launcher.stepLabel;
		JLabel lTestcaseCheckLabel = aguiBuilder.launcher.checkLabel;
		JLabel lTestcaseResultLabel = aguiBuilder.launcher.resultLabel;
		JPanel lTestcaseJPanel = aguiBuilder.launcher.testcasePanel;
		
		// Every stored step result of the testcase feeds the derivation. The configuration flag
		// decides whether not-executable steps count toward the testcase result.
		short lNewTestcaseResult = CLauncherUtils.stepsResultsToTestcaseResult( ( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepResults.get( p_TestcaseId ) ).values().iterator(), AppSettings.applicationConfigBackup.notExecutableSignificantResultInSteps );
		aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseResults.put ( p_TestcaseId, lNewTestcaseResult );
		
		// The test result is taken from every testcase of the test. Testcases already run this
		// session use their stored result, and the rest use their initial status.
		Vector lCurrentTestcaseResultsForCurrentTest = new Vector();
		// initialize
		Vector lCurrentTestTestcaseIdsVector = ( Vector ) aguiBuilder.launcher. testIdTestcaseIdVectorHashmap.get( p_TestId );
		// The test must have an entry in the test-to-testcases map, or size() throws.
		for ( int lIndex1 = 0; lIndex1 < lCurrentTestTestcaseIdsVector.size(); lIndex1++ )
		{
			int lPotentialTestcaseId = ( ( Integer ) lCurrentTestTestcaseIdsVector.get ( lIndex1 ) ).intValue();
			// already executed testcases use their new result, the others their initial status
			if ( aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseResults.get( lPotentialTestcaseId) != null )
			{
				lCurrentTestcaseResultsForCurrentTest.add ( aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseResults.get( new Integer( lPotentialTestcaseId) ) );
			}
			else
			{
				lCurrentTestcaseResultsForCurrentTest.add ( aguiBuilder.launcher. hashmapTestcaseInitialStatus.get( lPotentialTestcaseId ) );
			}
		}
		// A second flag decides whether not-executable testcases count toward the test result. The
		// result is stored so that the database call can pass it on.
		short lCurrentTestNewResult = CLauncherUtils.testcasesResultsToTestResult( lCurrentTestcaseResultsForCurrentTest.iterator(), AppSettings.applicationConfigBackup.notExecutableSignificantResultInTestcases );
		aguiBuilder.launcher. hashmapAlreadyExecutedTestResults.put ( p_TestId, lCurrentTestNewResult );

		// The testcase panel is coloured from the derived testcase result, not from the step that
		// was clicked.
		Color lWantedColor = ManualLauncherUtils.resultColor ( lNewTestcaseResult );
		lTestcaseJPanel.setBackground ( lWantedColor );
		// update testcase node result in left panel..
		NodeInfo2 lTestcaseTreeNode2 = new NodeInfo2( ( short ) 7, p_TestcaseId );
		FilterableTreeNode lCurrentTestcaseTreeNode = aguiBuilder.getTreePanel().getTreeFactory(). findNodeByKey( lTestcaseTreeNode2.getUniqueId() );
		TestNode lTestcaseTestNode = ( TestNode ) lCurrentTestcaseTreeNode.getUserObject();
		lTestcaseTestNode.setResult ( lNewTestcaseResult );
		// update test node result in left panel..
		NodeInfo2 lTestTreeNode2 = new NodeInfo2( ( short ) 6, p_TestId );
		FilterableTreeNode lCurrentTestTreeNode = aguiBuilder.getTreePanel().getTreeFactory(). findNodeByKey( lTestTreeNode2.getUniqueId() );
		TestNode lTestTestNode = ( TestNode ) lCurrentTestTreeNode.getUserObject();
		lTestTestNode.setResult ( lCurrentTestNewResult );
		// A not-executed testcase (0) returns its step, check and result labels to the default
		// panel background instead of a result colour. Labels that were never created are null and
		// are skipped.
		if ( lNewTestcaseResult == 0 )
		{
			if ( lTestcaseStepLabel != null )
			{
				lTestcaseStepLabel.setBackground ( IConstantsStyle.COLOR_PANEL_BACKGROUND );
			}
			if ( lTestcaseCheckLabel != null )
			{
				lTestcaseCheckLabel.setBackground ( IConstantsStyle.COLOR_PANEL_BACKGROUND );
			}
			if ( lTestcaseResultLabel != null )
			{
				lTestcaseResultLabel.setBackground ( IConstantsStyle.COLOR_PANEL_BACKGROUND );
			}
		}
		else
		{
			if ( lTestcaseStepLabel != null )
			{
				lTestcaseStepLabel.setBackground ( lWantedColor );
			}
			if ( lTestcaseCheckLabel != null )
			{
				lTestcaseCheckLabel.setBackground ( lWantedColor );
			}
			if ( lTestcaseResultLabel != null )
			{
				lTestcaseResultLabel.setBackground ( lWantedColor );
			}
		}
		
		aguiBuilder.getMainPanel(). revalidate();
		aguiBuilder.getMainPanel(). repaint();
		return lNewTestcaseResult;
	}
	
	/**
	 * Applies a result straight to a testcase that has no steps, stores the text of the single
	 * comment pane, and derives the test result in the same way as the step-based path. It leaves
	 * the header labels as they are.
	 */
	public short updateTestcaseAndTestHashmapAndColor_WithoutProcedure( short p_NewTestcaseResult, int p_TestcaseId, int p_TestId )
	{
		short lNewTestcaseResult = p_NewTestcaseResult;
		JPanel lTestcaseJPanel = aguiBuilder.launcher.testcasePanel;

		// The result is stored before the testcase loop below, so the loop already sees this
		// testcase's new result.
		aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseResults.put ( p_TestcaseId, lNewTestcaseResult );
		// This stored comment becomes the comment of the single execution step that
		// updateTestcaseAndTestResultsInDatabase builds when the testcase has no step results.
		aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseComments.put ( p_TestcaseId, aguiBuilder.launcher.commentTextPane.getText() );

		// The aggregation matches the step-based path: testcases already run use their stored
		// result, the rest their initial status. For example, if this testcase is set to failure
		// and its sibling was never run, the pair failure and initial status decides the test
		// result.
		Vector lCurrentTestcaseResultsForCurrentTest = new Vector();
		// initialize
		Vector lCurrentTestTestcaseIdsVector = ( Vector ) aguiBuilder.launcher. testIdTestcaseIdVectorHashmap.get( p_TestId );
		for ( int lIndex1 = 0; lIndex1 < lCurrentTestTestcaseIdsVector.size(); lIndex1++ )
		{
			int lPotentialTestcaseId = ( ( Integer ) lCurrentTestTestcaseIdsVector.get ( lIndex1 ) ).intValue();
			// already executed testcases use their new result, the others their initial status
			if ( aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseResults.get( lPotentialTestcaseId) != null )
			{
				lCurrentTestcaseResultsForCurrentTest.add ( aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseResults.get( new Integer( lPotentialTestcaseId) ) );
			}
			else
			{
				lCurrentTestcaseResultsForCurrentTest.add ( aguiBuilder.launcher. hashmapTestcaseInitialStatus.get( lPotentialTestcaseId ) );
			}
		}
		short lCurrentTestNewResult = CLauncherUtils.testcasesResultsToTestResult( lCurrentTestcaseResultsForCurrentTest.iterator(), AppSettings.applicationConfigBackup.notExecutableSignificantResultInTestcases );
		aguiBuilder.launcher. hashmapAlreadyExecutedTestResults.put ( p_TestId, lCurrentTestNewResult );

		Color lWantedColor = ManualLauncherUtils.resultColor ( lNewTestcaseResult );
		lTestcaseJPanel.setBackground ( lWantedColor );
		// update testcase node result in left panel..
		NodeInfo2 lTestcaseTreeNode2 = new NodeInfo2( ( short ) 7, p_TestcaseId );
		FilterableTreeNode lCurrentTestcaseTreeNode = aguiBuilder.getTreePanel().getTreeFactory(). findNodeByKey( lTestcaseTreeNode2.getUniqueId() );
		TestNode lTestcaseTestNode = ( TestNode ) lCurrentTestcaseTreeNode.getUserObject();
		lTestcaseTestNode.setResult ( lNewTestcaseResult );
		// update test node result in left panel..
		NodeInfo2 lTestTreeNode2 = new NodeInfo2( ( short ) 6, p_TestId );
		FilterableTreeNode lCurrentTestTreeNode = aguiBuilder.getTreePanel().getTreeFactory(). findNodeByKey( lTestTreeNode2.getUniqueId() );
		TestNode lTestTestNode = ( TestNode ) lCurrentTestTreeNode.getUserObject();
		lTestTestNode.setResult ( lCurrentTestNewResult );
		aguiBuilder.getMainPanel(). revalidate();
		aguiBuilder.getMainPanel(). repaint();
		return lNewTestcaseResult;
	}

	/**
	 * Builds the execution steps for a testcase, records the result through SessionRunner, and may
	 * send a failure email. It must run after the map updates, because it reads the step maps and
	 * the test results map they fill.
	 */
	public void updateTestcaseAndTestResultsInDatabase( int p_TestcaseId, int p_TestId, short p_NewTestcaseResult )
	{
		Vector lExecutionStepsVector = new Vector();
		// The parameter values are substituted into each step and check text before those texts
		// are recorded.
		Vector lParamValuesVectorToInject;
		if ( aguiBuilder.launcher.testcaseParamValuesHashMap.get( p_TestcaseId ) != null )
		{
			lParamValuesVectorToInject = ( Vector ) aguiBuilder.launcher.testcaseParamValuesHashMap.get( p_TestcaseId );
		}
		else
		{
			lParamValuesVectorToInject = new Vector();
		}


		Vector lSteps = new Vector();
		Vector lChecks = new Vector();
		// The stored procedure is split into step and check texts that run parallel to the step
		// indexes.
		ManualLauncherUtils. parseStepsAndChecks( ( String ) aguiBuilder.launcher.testcaseStepsLinkedHashMap.get( p_TestcaseId ), lSteps, lChecks );

		// A testcase with step results gets one execution step per index. Otherwise a single step
		// carries the testcase's result and comment.
		if ( aguiBuilder.launcher.hashmapAlreadyExecutedTestcaseStepResults.get( p_TestcaseId ) != null )
		{
			// Indexes run from 0 to the map size minus 1, so the step results must use contiguous
			// indexes from 0, and the parsed steps and checks must have at least that many
			// entries. Three recorded steps give steps 0, 1 and 2.
			for ( int i = 0; i < ( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepResults.get( p_TestcaseId ) ).size(); i++ )
			{
				String lCurrentStepComment = ErrorHandler2. replaceTestcaseParams( ( String ) lSteps.elementAt( i ), lParamValuesVectorToInject );
				String lCurrentCheckComment = ErrorHandler2. replaceTestcaseParams( ( String ) lChecks.elementAt( i ), lParamValuesVectorToInject );
				CExecutionStep lCurrentExecutionStep = new CExecutionStep( ( String ) ( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepTimestamps.get( p_TestcaseId ) ).get( new Integer( i ) ), ( ( Short ) ( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepResults.get( p_TestcaseId ) ).get( new Integer( i ) ) ).shortValue(), lCurrentStepComment, lCurrentCheckComment, ( String ) ( ( HashMap ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseStepComments.get( p_TestcaseId ) ).get( new Integer( i ) ) );
				lExecutionStepsVector.add ( lCurrentExecutionStep );
			}
		}
		else
		{
			// The single step is stamped with the current time and uses the comment stored by the
			// path without steps.
			CExecutionStep lCurrentExecutionStep = new CExecutionStep( CCalendarUtils.getCurrentTime(), p_NewTestcaseResult, ( String ) aguiBuilder.launcher. hashmapAlreadyExecutedTestcaseComments.get( p_TestcaseId ) );
			lExecutionStepsVector.add ( lCurrentExecutionStep );
		}

		
		// The whole map of test results goes along with this testcase's return status, so the
		// recorder also receives the newly derived test result.
		SessionRunner. recordTestcaseResult( aguiBuilder.launcher.campaignSessionId, aguiBuilder.launcher.instanceId, aguiBuilder.launcher, new CReturnStatus ( p_NewTestcaseResult, lExecutionStepsVector ), CCalendarUtils. getTimezonedInstance().getTimeInMillis(), p_TestId, p_TestcaseId, false, aguiBuilder.launcher.hashmapAlreadyExecutedTestResults, new ExecutionOptions( "", "" ) );

		// if failure, also send an email that is separated from "campaign email"
		if ( AppSettings.applicationConfigBackup.isEmailNotificationPerFailedTestcaseEnabled() )
		{
			// The extra email goes out only when sending one per failed testcase is enabled and
			// the result is failure (2). Other results send nothing.
			if ( p_NewTestcaseResult == 2 )
			{
				System.out.println( "sending an extra email notification because a testcase just failed..." );
				Vector lTestcaseMessageAttachments = aguiBuilder.launcher.getTestcaseMessageAttachments();
				String lCampaignSessionName = aguiBuilder.launcher.getCampaignSessionName();
				String lOperatorEmail = aguiBuilder.launcher.getOperatorEmail();
				Vector lCcsVector = aguiBuilder.launcher.getCcEmailVector();
				// The testcase must appear in the launcher's index and name maps, or the unboxing
				// throws.
				int lTestcaseIndex = ( ( Integer ) aguiBuilder.launcher.testcaseIdtestcaseIndexHashmap.get( p_TestcaseId ) ).intValue();
				String lTestcaseName = ( String ) aguiBuilder.launcher.testcaseIdtestcaseNameHashmap.get( p_TestcaseId );
				// The testcase comment in the email content is always empty; the step comments
				// travel inside the return status.
				String lTestcaseComment = "";
				CReturnStatus lTestcaseReturnStatus = new CReturnStatus( p_NewTestcaseResult, lExecutionStepsVector );
				String lEmailContent = SessionRunner. buildTestcaseResultXml( aguiBuilder.launcher, p_TestcaseId, lTestcaseIndex, lTestcaseName, lTestcaseComment, lCampaignSessionName, lParamValuesVectorToInject, lTestcaseReturnStatus );
				// The operator, the cc list and the testcase message attachments go to the email
				// builder, which is started with start() so it runs apart from this call.
				EmailBuilderThread lCurrentThread4 = new EmailBuilderThread( lOperatorEmail, lCcsVector, lTestcaseMessageAttachments, lEmailContent );
				lCurrentThread4.start();
			}
		}
	}

}
