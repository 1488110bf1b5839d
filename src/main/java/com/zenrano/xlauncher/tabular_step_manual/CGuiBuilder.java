/*
 * Builds and shows the Swing window for a manual step-by-step test session from the data the
 * launcher has loaded, and tears it down again. displayGui fills a three-column MigLayout grid:
 * one section per test on the left, a shared vertical splitter in a narrow middle column, and two
 * cells per testcase on the right, each holding a testcase panel with its step editor or comment
 * form followed by a separator. While building, it stores the labels, panels and text panes it
 * creates in the launcher's maps, keyed by testcase id. Later calls such as refreshTestDefectList
 * and the listeners find the components through those maps. quit strips listeners and disposes the
 * frame, so it belongs after displayGui.
 */
package com.zenrano.xlauncher.tabular_step_manual;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.ControlBar;
import acme.ManualLauncherUtils;
import acme.HeaderBar;
import acme.NumericValues;
import acme.PseudoHtmlEditor;
import acme.ReportView;
import acme.StepGridPanel;
import acme.ServiceLocator;
import acme.StepEditorUtils;
import acme.PlainProcedurePanel;
import acme.NodeInfo2;
import acme.FormPanel;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsLog;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.ClassLoaderHolder;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Node;

/**
 * Class to create the main GUI controlled by the process.
 */
public class CGuiBuilder 
implements
NumericValues ,
IConstantsLog,
IConstantsResults 

{

	/**
	 * Source of all test, testcase and session data read here, and owner of the maps that this
	 * class fills with the components it creates.
	 */
	CLauncherImpl launcher;
	private JFrame frame;
	private JPanel mainPanel;
	JScrollPane scrollPane;
	protected ControlBar controlbar ;
	private CVerticalSplitter verticalSplitter ;
	/**
	 * One listener, created in the constructor, is handed to every button panel built here. Its
	 * action command prefixes carry the test, testcase or session id. quit sets it to null.
	 */
	public CGuiActionListener actionListener;

	/**
	 * Instantiates a new GUI builder.
	 *
	 * @param launcher the launcher
	 */
	public CGuiBuilder(CLauncherImpl launcher){

		this.launcher=launcher;
		
		// Passing this lets the listener reach the launcher, the main panel and the splitter
		// through the getters below.
		actionListener = new CGuiActionListener(this);

	}

	public CReturnStatus displayGui() {

		// The log line records whether the build is running on the Swing event dispatch thread,
		// which is where Swing expects components to be created.
		launcher.traceln( (short) 1, "==> CGuiBuilder (tabular_step_manual) running from EDT: "+SwingUtilities.isEventDispatchThread() );


		//=============================================================================================================================
		// Reset Panel
		//=============================================================================================================================

		JPanel resetPanel = ManualLauncherUtils.resetAllTestcaseButtons(actionListener) ;

		//=============================================================================================================================
		// MainPanel & layout
		//=============================================================================================================================

		Border contentPaneBorder = BorderFactory.createEmptyBorder(8,8,8,8) ; 

		Border  mainPanelBorder = BorderFactory.createTitledBorder( 
				BorderFactory.createLineBorder(Color.gray), "Comment (opt.)" ) ;
		((javax.swing.border.TitledBorder)(mainPanelBorder)).setTitleColor(Color.gray);

		// Three columns: the test column (no growth), a fixed 6-pixel column for the splitter, and
		// the testcase column, which takes all extra width. wrap 3 starts a new row after every
		// third cell. Once the test section and the splitter span rows in the first two columns,
		// each later cell lands in the testcase column and wraps.
		MigLayout mainPanelLayout = new MigLayout("wrap 3, insets 0, gapx 0, gapy 0","[fill, grow 0][fill, 6:6:6][fill, grow 100]","[]"); 
		mainPanel= new JPanel(mainPanelLayout) ; 

		
		// Test
		JLabel testColumnHeader = new JLabel( AppSettings.localization.getTerm("element.Test")  ) ;
		// The first row holds the three column headers: test title, empty spacer, testcase
		// subtitle.
		mainPanel.add( ManualLauncherUtils.styleTitleLabel(testColumnHeader) , "" );

		// empty column between the test and testcase columns
		JPanel dummy = new JPanel() ;
		// The spacer fills the splitter column in the header row so the testcase header lands in
		// the third column.
		dummy.setBorder(BorderFactory.createEmptyBorder()) ;
		dummy.setOpaque(false) ;
		mainPanel.add( dummy , "" );

		// Testcase top
		JLabel testcaseColumnHeader = new JLabel( AppSettings.localization.getTerm("element.Testcase")  ) ;
		mainPanel.add(  ManualLauncherUtils.styleSubtitleLabel(testcaseColumnHeader) , "" );

		boolean verticalSplitterCreated = false ;


		//=============================================================================================================================
		// Compute number of testcases for the splitter
		//=============================================================================================================================
		
		int nExpectedTestcases = 0 ;
		for (int i=0 ; i<launcher.testExecutionVector.size() ; i++ ) {
			
			// Each testcase takes two rows (entry panel plus separator), and a test with no
			// testcases still takes the two rows of empty cells added for it, hence Math.max(1,
			// ...). For tests with 3, 0 and 2 testcases this gives 3+1+2 = 6, so the splitter
			// spans 12 rows.
			nExpectedTestcases = nExpectedTestcases+Math.max(1,((CTestExecution)launcher.testExecutionVector.get(i)).getTestcaseExecutionVector().size());
		}


		//=============================================================================================================================
		// Iterate over tests
		//=============================================================================================================================


		// download all images referenced by the pseudo-HTML contents beforehand
		StringBuffer allPseudohtmlInput = new StringBuffer() ;

		// All pseudo-HTML texts (test prerequisites and descriptions, testcase descriptions and
		// steps) are joined with spaces so that the images they reference are fetched in a single
		// call, before any editor pane renders them.
		for (Integer testId : (Set<Integer>) launcher.testPrerequisiteLinkedHashMap.keySet() ) {
			allPseudohtmlInput.append(" "+(String)launcher.testPrerequisiteLinkedHashMap.get(testId));
		}

		for (Integer testId : (Set<Integer>) launcher.testDescriptionLinkedHashMap.keySet() ) {
			allPseudohtmlInput.append(" "+(String)launcher.testDescriptionLinkedHashMap.get(testId));
		}

		for (Integer testcaseId : (Set<Integer>) launcher.testcaseDescriptionLinkedHashMap.keySet() ) {
			allPseudohtmlInput.append(" "+(String)launcher.testcaseDescriptionLinkedHashMap.get(testcaseId));
		}

		for (Integer testcaseId : (Set<Integer>) launcher.testcaseStepsLinkedHashMap.keySet() ) {
			allPseudohtmlInput.append(" "+(String)launcher.testcaseStepsLinkedHashMap.get(testcaseId));
		}

		// This runs before the loop below builds any JEditorPane from the same texts.
		ErrorHandler2.downloadPseudoHtmlImages(allPseudohtmlInput.toString()) ;

		// begin test iteration

		for (int i=0 ; i<launcher.testExecutionVector.size() ; i++ ) {

			CTestExecution testExecution = (CTestExecution)launcher.testExecutionVector.get(i) ;
			Vector testcaseExecutionVector = testExecution.getTestcaseExecutionVector() ;
			int testId = testExecution.getId()  ;

			// A tree path "a/b" and name "Login" give "a/b/Login". An empty tree path gives just
			// "Login", with no leading slash.
			String testLabel = testExecution.getTreePath() + (testExecution.getTreePath().length()>0?"/":"") + testExecution.getName() ;

			// test panel entry

			String testPrerequisitesHtml =  CConversionUtils.pseudoHtmlToHtml((String)launcher.testPrerequisiteLinkedHashMap.get(testId), true).trim();
			// The converted HTML is wrapped in a full document with the shared head and a
			// table_content div so that all panes share one style. The pane is read-only.
			JEditorPane testPrerequisitesPanel = new JEditorPane("text/html", 	"<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"table_content\">"+testPrerequisitesHtml+"</div></body></html>");
			testPrerequisitesPanel.setEditable(false);

			String testDescriptionHtml =  CConversionUtils.pseudoHtmlToHtml((String)launcher.testDescriptionLinkedHashMap.get(testId), true).trim();
			JEditorPane testDescriptionPanel = new JEditorPane("text/html",     "<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"table_content\">"+testDescriptionHtml+"</div></body></html>");
			testDescriptionPanel.setEditable(false);

			
			// Attachment, asset and defect button panels get action command prefixes that start
			// with the test id, so the shared listener can tell which test a click belongs to.
			JPanel testAttachmentsPanel = ManualLauncherUtils.attachmentButtonPanel(launcher.getTestAttachments(testId), testId+"_view_testattachment_", actionListener) ;

			JPanel testAssetsPanel = ManualLauncherUtils.assetButtonPanel(launcher.getTestAssets(testId), testId+"_view_asset_", actionListener) ;
			
			JPanel testDefectsInOtherSessionsPanel = ManualLauncherUtils.defectButtonPanel(
					launcher.getTestDefectsInOtherSessions(0, testId)
					, testId+"_view_testbug_", actionListener) ;
			
			// Both defect panels use the same _view_testbug_ prefix. Only the headings distinguish
			// current from other sessions.
			JPanel testDefectsInCurrentSessionPanel = ManualLauncherUtils.defectButtonPanel(
					launcher.getTestDefectsInCurrentSession(0, testId)
					, testId+"_view_testbug_", actionListener) ;


			JLabel testDefectsInOtherSessionsLabel = new JLabel("<html>"+ManualLauncherUtils.htmlHead+
			"<body><div class=\"subtitle\">"+
			AppSettings.localization.getTerm("label.Defects_linked_in_other_sessions")+
			"</div></body></html>");
			testDefectsInOtherSessionsLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT) ;
			testDefectsInOtherSessionsLabel.setOpaque(false) ;
			// Both defect headings start hidden. refreshTestDefectList shows or hides them
			// depending on whether any defects are found.
			testDefectsInOtherSessionsLabel.setVisible(false) ;

			JLabel testDefectsInCurrentSessionLabel = new JLabel("<html>"+ManualLauncherUtils.htmlHead+
			"<body><div class=\"subtitle\">"+
			AppSettings.localization.getTerm("label.Defects_linked_in_this_session")+
			"</div></body></html>");
			testDefectsInCurrentSessionLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT) ;
			testDefectsInCurrentSessionLabel.setOpaque(false) ;
			testDefectsInCurrentSessionLabel.setVisible(false) ;
			

			// The test section spans two rows per testcase, or two rows when there are none,
			// matching what the testcase loop below adds. A test with 4 testcases spans 8 rows.
			int testSpan = 
				(testcaseExecutionVector.size() == 0) ? 2 : 2*testcaseExecutionVector.size() ;
			// The section title has the form "[T_12] a/b/Login". Its width is capped at 160
			// pixels, or at the available width if that is smaller.
			mainPanel.add( ManualLauncherUtils.sectionPanel( "[T_"+testId+"] "+testLabel, 
				testPrerequisitesPanel, 
				testDescriptionPanel,
				testAttachmentsPanel,
				testAssetsPanel,
				testDefectsInOtherSessionsPanel,
				testDefectsInCurrentSessionPanel,
				testDefectsInOtherSessionsLabel,
				testDefectsInCurrentSessionLabel,
				true)  
					, "spany "+testSpan+", "+"width min("+160+", 100%), growy, pushy" );

			
			//=============================================================================================================================
			// Vertical Splitter
			//=============================================================================================================================
			if (!verticalSplitterCreated) {

				// The splitter is created only once, during the first test, because it must sit in
				// the middle column beside the first test section and span the rows of all tests
				// at once.
				verticalSplitter = new CVerticalSplitter(mainPanel, mainPanelLayout, 0) ;

				// Its span of 2 * nExpectedTestcases covers every row added below for all tests.
				mainPanel.add( verticalSplitter, "spany " + 2 * nExpectedTestcases + ", growy, pushy " );

				verticalSplitterCreated = true ;
			}

			

			//=============================================================================================================================
			// Iterate over testcases
			//=============================================================================================================================

			if (testcaseExecutionVector.size() == 0) {
				// A test without testcases fills its two reserved rows with empty cells so that
				// the next test starts on the right row.
				mainPanel.add(new JPanel(), "width min(220, 100%)" );
				mainPanel.add(new JPanel(), "width min(220, 100%)" );
			}

			for (int j=0 ; j<testcaseExecutionVector.size() ; j++ ) {

				CTestcaseExecution testcaseExecution = (CTestcaseExecution)testcaseExecutionVector.get(j) ;

				// testcase panels entry

				JPanel stepButtonsTop = ManualLauncherUtils.resetAllStepButtons(actionListener, testcaseExecution.getId() ) ;
				// Two separate instances are needed because a Swing component can have only one
				// parent. One goes above the steps and one below.
				JPanel stepButtonsBottom = ManualLauncherUtils.resetAllStepButtons(actionListener, testcaseExecution.getId() ) ;

				//=========================================================
				// Testcase top actions
				//=========================================================
				int testcaseId        = testcaseExecution.getId() ;
				int testcaseIndex     = testcaseExecution.getIndex() ;
				String testcaseName   = testcaseExecution.getName() ;
				StringBuffer testcaseTopHtml  = new StringBuffer() ;

				// Store in Hashmaps
				launcher.hashmapTestcaseIdTestDefectsInOtherSessionsLabel.put(testcaseId, testDefectsInOtherSessionsLabel) ; 
				// The test-level defect labels and panels are stored under every testcase id of
				// this test, so any of its testcase ids leads back to the same shared components.
				launcher.hashmapTestcaseIdTestDefectsInOtherSessionsPanel.put(testcaseId, testDefectsInOtherSessionsPanel) ; 
				launcher.hashmapTestcaseIdTestDefectsInCurrentSessionLabel.put(testcaseId, testDefectsInCurrentSessionLabel) ; 
				launcher.hashmapTestcaseIdTestDefectsInCurrentSessionPanel.put(testcaseId, testDefectsInCurrentSessionPanel) ; 

				launcher.testcaseIdtestcaseIndexHashmap.put(testcaseId, testcaseIndex) ;
				launcher.testcaseIdtestcaseNameHashmap.put(testcaseId, testcaseName)   ;

				
				// A testcase without parameter values gets an empty vector, so the parameter
				// substitution below always has a list to work with.
				Vector testcaseParamList = ( launcher.testcaseParamValuesHashMap.get(testcaseId) == null ? new Vector() : (Vector) launcher.testcaseParamValuesHashMap.get(testcaseId) )  ;
	
		
				// Defaults used when the launcher holds no initial result for the testcase.
				short testcaseInitialStatus = 0 ;
				String testcaseInitialMessage = "" ;
					try {
						// A missing entry makes the Short unboxing throw a NullPointerException
						// before the message is read. The empty catch then leaves status 0 and an
						// empty message.
						testcaseInitialStatus  = (Short) launcher.hashmapTestcaseInitialStatus.get(testcaseId) ;
						testcaseInitialMessage = (String) launcher.hashmapTestcaseInitialMessages.get(testcaseId) ;
					} catch (Exception e) {}
	

				//=====================
				// Testcase top header
				//=====================				
				
					
				String testcaseDescriptionPseudoHtml = 
					(String) launcher.testcaseDescriptionLinkedHashMap.get(testcaseId) ;
				
				// Only testcases with a description entry get an entry panel and a separator.
				// Otherwise two empty cells are added to the testcase column for them.
				if ( launcher.testcaseDescriptionLinkedHashMap.get(testcaseId)  != null ) {

					JEditorPane testcaseDescriptionPanel = null ;

					// An empty description leaves the pane null, and procedurePanel receives null
					// for the top part.
					if (testcaseDescriptionPseudoHtml.length()>0 ) {

						// Parameters are substituted after the pseudo-HTML has been turned into
						// HTML. Two line breaks then separate the description from what follows.
						testcaseTopHtml.append( ErrorHandler2.replaceTestcaseParams( CConversionUtils.pseudoHtmlToHtml(testcaseDescriptionPseudoHtml, true).trim() , testcaseParamList) );
						testcaseTopHtml.append("<br/><br/>") ;
						
						testcaseDescriptionPanel = new JEditorPane("text/html", 	"<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"table_content\">"+testcaseTopHtml.toString()+"</div></body></html>");
						testcaseDescriptionPanel.setOpaque(false);
						testcaseDescriptionPanel.setEditable(false);

					}

					// The step text also gets parameter substitution before it is checked for step
					// objects.
					String testcaseStepsPseudoHtml = ErrorHandler2.replaceTestcaseParams( 
							(String) launcher.testcaseStepsLinkedHashMap.get(testcaseId) , testcaseParamList) ;

					ReportView stepEditor          = null ;

					// The editor type is unboxed without a null check, so a testcase with a
					// description entry also needs an entry here.
					short testcaseEditorType = (Short) launcher.testcaseEditorTypeLinkedHashMap.get(testcaseId) ;
					
					

					//=====================
					// Step Editor
					//=====================

					if (   testcaseStepsPseudoHtml.indexOf("<object type=\"step\" description")  >=0 || testcaseStepsPseudoHtml.indexOf("<object type='step' description") >=0 ) {
						
						// Type 2 hands the pseudo-HTML to the editor unchanged. Type 1 first turns
						// the steps into plain text. Any other value leaves stepEditor null.
						if (testcaseEditorType == 2) {

							stepEditor = createStepEditor(testcaseId, testcaseStepsPseudoHtml, testcaseInitialMessage);

						} else if (testcaseEditorType == 1) {

							String testcaseStepsText = StepEditorUtils.stepsToText(testcaseStepsPseudoHtml) ;

							stepEditor = createStepEditor(testcaseId, testcaseStepsText, testcaseInitialMessage);
						}

					}


					//=================================================
					// Testcase bottom: Attachments
					//=================================================
					
					JPanel testcaseAttachmentsPanel = ManualLauncherUtils.attachmentButtonPanel(launcher.getTestcaseAttachments(testcaseId), testcaseId+"_view_testcaseattachment_", actionListener) ;


					// Both stay null when the testcase has step objects. The comment form below is
					// built only for testcases without steps.
					JPanel testcaseCommentPanel = null;

					FormPanel testcaseEntryXmlFormPanel = null ;


					//=====================
					// Comment Panel
					//=====================
					
					if (	
							testcaseStepsPseudoHtml.indexOf("<object type=\"step\" description")  <0 && 
							testcaseStepsPseudoHtml.indexOf("<object type='step' description") <0  
					) {
						
						try {
							// The status and message are read again here, and the message is
							// reduced by extractStepMessages. If the lookup fails, the values from
							// the first read stay.
							testcaseInitialStatus  = (Short) launcher.hashmapTestcaseInitialStatus.get(testcaseId) ;
							testcaseInitialMessage = (String) launcher.hashmapTestcaseInitialMessages.get(testcaseId) ;
							testcaseInitialMessage = ErrorHandler2.extractStepMessages(testcaseInitialMessage);
						} catch (Exception e) {}

						// Records the initial status as this testcase's already-executed result
						// before the result buttons are built.
						launcher.hashmapAlreadyExecutedTestcaseResults.put(testcaseId, testcaseInitialStatus);

						//=====================
						// Button Panel
						//=====================

						testcaseCommentPanel = ManualLauncherUtils.resultButtonPanel(testcaseId, actionListener, launcher);


						//=====================
						// Testcase Comment
						//=====================
						Node testcaseEntryXmlNode =
						CXmlDocumentFactory.createXMLDoc(

								
									"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>"
									+ "<formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\"><![CDATA["
									+ ((testcaseInitialMessage == null || testcaseInitialMessage.trim().equals("")) ? 
											AppSettings.applicationConfigBackup.getCommentsTemplate() : 
												testcaseInitialMessage)
									+ "]]></formItem>"
									+ "</form>"
									
							).getFirstChild();

						// The form has one editable HTML item with id 1. It is prefilled with the
						// existing message, or with the configured comments template when the
						// message is null or blank.
						testcaseEntryXmlFormPanel =
							new FormPanel (null, null,
									testcaseEntryXmlNode) ;

						JPanel testcaseEntryRootPanel = testcaseEntryXmlFormPanel.getRootPanel() ;

						testcaseEntryRootPanel.setOpaque(false);

						// reduce border
						testcaseEntryRootPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2)) ;

						// Keeps the comment form from collapsing below the full form width and 200
						// pixels of height inside the grid.
						testcaseEntryRootPanel.setMinimumSize(new Dimension(ManualLauncherUtils.fullFormWidth,200)) ;

						// This relies on the internal layout of FormPanel: child 0 is a scroll
						// pane, whose viewport holds a panel. A change in that layout fails here
						// with a cast or index exception.
						JScrollPane testcaseEntryRootPanelJScrollPane = (JScrollPane)testcaseEntryRootPanel.getComponent(0) ;
						testcaseEntryRootPanelJScrollPane.setBorder(BorderFactory.createEmptyBorder());

						// The viewport's first child is the panel holding the form rows. Its first
						// child is removed and its border cleared.
						JPanel viewportPanel = (JPanel) ((JViewport) testcaseEntryRootPanelJScrollPane.getComponent(0)).getComponent(0) ;

						viewportPanel.remove(0);
						viewportPanel.setBorder(BorderFactory.createEmptyBorder());

						((JPanel) testcaseEntryXmlFormPanel.getItem(1).getComponent()).setBorder(BorderFactory.createEmptyBorder()) ;

						// Item 1 is the HTML item declared with id="1" in the XML above, and its
						// core is cast to the pseudo-HTML editor.
						PseudoHtmlEditor pseudoHtmlEditor = (PseudoHtmlEditor) testcaseEntryXmlFormPanel.getItem(1).getCore() ;

						pseudoHtmlEditor.getComponent().setBorder(BorderFactory.createEmptyBorder())  ;

						// store data
						launcher.hashmapTestcaseIdCommentTextPane.put(testcaseId, pseudoHtmlEditor.getTextPane()) ;

						// The text pane is stored under the testcase id so that other code can
						// read the comment. A focus listener tied to the testcase id is attached
						// to it.
						pseudoHtmlEditor.getTextPane().addFocusListener(
								new  CGuiFocusListener_Testcase(launcher, testcaseId)  ) ;
					}


						//=====================
						// Comment panel combined with the button panel
						//=====================
						
						Vector messageAttachmentVector = launcher.getTestcaseMessageAttachments(testcaseId) ;
						
						// This runs for every testcase with a description, with or without steps.
						JPanel testcaseEntryCommentPanelWrapper = ManualLauncherUtils.attachmentUploadPanel(testcaseId, actionListener, launcher) ;

						// The message attachment panel is stored per testcase so that it can be
						// refilled after an upload.
						JPanel testcaseMessageAttachmentsPanel = 
								ManualLauncherUtils.attachmentButtonPanelWithPrefix(messageAttachmentVector   ,testcaseId+""  , testcaseId+"_view_testcasemessageattachment_" , actionListener);

						launcher.hashmapTestcaseIdMessageAttachmentsPanel.put(testcaseId, testcaseMessageAttachmentsPanel ) ;
						


						// The title has the form "[TC_40] 3. Login". Parts not built above
						// (description pane, step editor, comment panel, form) are passed as null.
						JPanel testcaseEntryPanel = ManualLauncherUtils.procedurePanel( "[TC_"+testcaseId+"] "+testcaseIndex+". "+testcaseName  , 

								testcaseDescriptionPanel,                                                   //TOP
										
								stepEditor,
								
								testcaseAttachmentsPanel,
								
								testcaseEntryCommentPanelWrapper, 

								testcaseMessageAttachmentsPanel,

								testcaseCommentPanel,

								testcaseEntryXmlFormPanel,
								
								testcaseId, actionListener,
								testcaseInitialStatus,
								stepButtonsTop, stepButtonsBottom
								
								
								) ;

						//=====================
						

						launcher.hashmapTestcaseIdTestcasePanel.put(testcaseId, testcaseEntryPanel) ;

						// The entry panel grows to fill its cell. The separator below it completes
						// the two cells this testcase occupies.
						mainPanel.add(testcaseEntryPanel, "width min(220, 100%), grow" );

					// Separation line

					JPanel separatorPanel = new JPanel();
					// A 4-pixel band in the table grid color, free to stretch in width, separates
					// one testcase from the next.
					separatorPanel.setBackground(UIManager.getColor("Table.gridColor")); 
					separatorPanel.setPreferredSize(new Dimension(1,4)) ;
					separatorPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,4)) ;
					ManualLauncherUtils.applyFramedBorder(separatorPanel, BorderFactory.createEmptyBorder() ) ;
					mainPanel.add(separatorPanel, "width min(220, 100%)");

				} else {
					// A testcase without a description entry still fills its two rows with empty
					// cells, so the row count stays equal to what the splitter and test spans
					// expect.
					mainPanel.add(new JPanel(), "width min(220, 100%)" );
					mainPanel.add(new JPanel(), "width min(220, 100%)" );
				} // if testcaseDescriptionHmap.get(testcaseId)!=null
			}  // end for testcases

		} // end for tests       
		
		/// ---------------------------------------------------------------------
		/// ---------------------------------------------------------------------
		/// ---------------------------------------------------------------------
		///              S E S S I O N   I N F O R M A T I O N
		/// ---------------------------------------------------------------------
		/// ---------------------------------------------------------------------
		/// ---------------------------------------------------------------------
		

		HeaderBar titleLabel= new HeaderBar( AppSettings.localization.getTerm("label.Title_manual_launcher_step") );
		
		// The button starts in the collapsed state (view text, EXPAND icon), matching the session
		// panel, which is hidden below.
		JButton collapseButton = new JButton(
				AppSettings.localization.getTerm("label.View_session_information") + " ",
				ElementIconLoader.getPreloadedIcon("EXPAND"));
		
		
		collapseButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		collapseButton.setForeground( IConstantsStyle.COLOR_COLLAPSIBLE_INFORMATION_TITLE ) ;
		
		collapseButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 4));
		
		collapseButton.setContentAreaFilled(false);
		collapseButton.setBorderPainted(false);
		
		collapseButton.setFocusPainted(false);
		collapseButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		// session attachments
		JPanel campaignExecutionAttachmentsPanel = ManualLauncherUtils
		.attachmentButtonPanel(launcher.getCampaignSessionAttachments(), "0_view_sessionattachment_", actionListener);
		
		// session assets
		JPanel campaignExecutionAssetsPanel = ManualLauncherUtils
		.assetButtonPanel(launcher.getCampaignSessionAssets(), "0_view_asset_", actionListener);
			
		// The SUT name and version are joined with a single space for the summary. The session
		// attachment and asset panels are placed inside it.
		JPanel operatorAndSUTVersionPanel = ManualLauncherUtils
		.sessionSummaryPanel(launcher.getOperatorName(), launcher.getSutName()
		+ " " + launcher.getSutVersion(),
		campaignExecutionAttachmentsPanel,
		campaignExecutionAssetsPanel);
		
		operatorAndSUTVersionPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(
						IConstantsStyle.COLOR_BORDER_CONTAINER, 1), BorderFactory
						.createEmptyBorder(0, 6, 3, 6))) ;
				
		operatorAndSUTVersionPanel.setBackground(
				IConstantsStyle.COLOR_WHITE);
		
		operatorAndSUTVersionPanel.setOpaque(true);
		
		operatorAndSUTVersionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel sessionInformationPanel = new JPanel();
		
		BoxLayout box = new BoxLayout(sessionInformationPanel, BoxLayout.PAGE_AXIS); 
		sessionInformationPanel.setLayout(box);
		sessionInformationPanel.add(operatorAndSUTVersionPanel) ;
		
		sessionInformationPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 10, 6));
		// Hidden until the collapse button is pressed.
		sessionInformationPanel.setVisible(false);

		
		
		// Each click flips the panel's visibility and switches the button text and icon to match.
		// The listener captures the two locals, which must stay effectively final.
		collapseButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if (sessionInformationPanel.isVisible()) {
					
					sessionInformationPanel.setVisible(false);
					collapseButton.setText( AppSettings.localization.getTerm("label.View_session_information") +" ");
					collapseButton.setIcon(ElementIconLoader.getPreloadedIcon("EXPAND"));
					
				} else {
					
					sessionInformationPanel.setVisible(true);
					collapseButton.setText( AppSettings.localization.getTerm("label.Hide_session_information") +" ");
					collapseButton.setIcon(ElementIconLoader.getPreloadedIcon("COLLAPSE"));
					
					
				}
			}
		});
				
		JPanel sessionInformationMainPanel = new JPanel();

		sessionInformationMainPanel.setLayout(new BoxLayout(
				sessionInformationMainPanel, BoxLayout.PAGE_AXIS));

		sessionInformationMainPanel.add(collapseButton);		
		sessionInformationMainPanel.add(sessionInformationPanel);
		
		JPanel titlePanel = new JPanel(new BorderLayout());
				
			
		
		
		// *************************************************************************************
		// Main Panel
		// *************************************************************************************

		controlbar = new ControlBar( 2L , launcher ) ;


		// add scrollbar
		scrollPane  = new JScrollPane(mainPanel) ;
		// One scroll step moves 16 pixels instead of Swing's default single pixel.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16)  ;

		titlePanel.add(titleLabel.getLabel(), BorderLayout.NORTH);
		titlePanel.add(sessionInformationMainPanel, BorderLayout.CENTER);
		titlePanel.add(resetPanel, BorderLayout.SOUTH);		


		// Border contentPaneBorder
		final JPanel contentPanePanel = new JPanel(new BorderLayout()) ;

		contentPanePanel.setBorder(contentPaneBorder) ;
		
		contentPanePanel.add(titlePanel, BorderLayout.NORTH);
		contentPanePanel.add( scrollPane , BorderLayout.CENTER) ;
		contentPanePanel.add( controlbar.getButtonPanel(), BorderLayout.SOUTH) ;

		// icons
		URL urlIcon_16x16 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_16x16.png");
		// Icons in four sizes are passed together so the platform can choose the best fit for the
		// title bar and task switcher.
		URL urlIcon_32x32 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_32x32.png");
		URL urlIcon_64x64 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_64x64.png");
		URL urlIcon_128x128 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_128x128.png");
		
		launcher.traceln((short) 4, "got image icons from URLs:");
		launcher.traceln((short) 4, "- " + urlIcon_16x16);
		launcher.traceln((short) 4, "- " + urlIcon_32x32);
		launcher.traceln((short) 4, "- " + urlIcon_64x64);
		launcher.traceln((short) 4, "- " + urlIcon_128x128);
		
		
		ImageIcon icon16x16 = new ImageIcon(urlIcon_16x16);
		ImageIcon icon32x32 = new ImageIcon(urlIcon_32x32);
		ImageIcon icon64x64 = new ImageIcon(urlIcon_64x64);
		ImageIcon icon128x128 = new ImageIcon(urlIcon_128x128);
		
		java.util.Vector icons = new java.util.Vector(); 
		icons.add(icon16x16.getImage());
		icons.add(icon32x32.getImage());
		icons.add(icon64x64.getImage());
		icons.add(icon128x128.getImage());
		 
		final NodeInfo2 treeNodeCampaignSession   = new NodeInfo2((short) 9, launcher.campaignSessionId , launcher.campaignSessionName);
		
		// The window title is the session's bracketed unique id followed by the session name.
		frame = new JFrame(  treeNodeCampaignSession.bracketedUniqueId() + " "+launcher.campaignSessionName);
		frame.setIconImages(icons);
		// pack uses the 1180x800 preferred size. setLocationRelativeTo(null) then centers the
		// window on screen.
		frame.setPreferredSize(new Dimension(1180, 800));
		frame.getContentPane().add(contentPanePanel);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// Closing the window does nothing by itself. The exit adapter added next handles the close
		// request.
		frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );

		// window listener handling the close request
		
		frame.addWindowListener( new CGuiBuilder$CGuiBuilderExitAdapter(this , launcher));

		// The submit button receives the initial keyboard focus.
		controlbar.getSubmitButton().requestFocus() ;

		//======================================================
		///   GLOBAL MOUSE WHEEL LISTENER
		//======================================================

		Toolkit.getDefaultToolkit().addAWTEventListener(new CGuiBuilderClosure2(this), AWTEvent.MOUSE_WHEEL_EVENT_MASK);


		// The return value carries one execution step with the current time and the message "GUI
		// displayed".
		java.util.Vector launchSteps = new java.util.Vector(); 
				
		launchSteps.add( 
			new CExecutionStep(
					CCalendarUtils.getCurrentTime()       ,//Time
					(short) 8                             ,//type
					"GUI displayed"  //message
			)
		); 


		return new CReturnStatus( (short) 1, launchSteps );

	} // end displayGui


	/**
	 * Builds the step panel for one testcase: the grid panel when rich text is enabled in the
	 * configuration and the plugin entry exists, otherwise the plain procedure panel. In both
	 * cases it stores the panel's status, count and detail labels in the launcher maps under the
	 * testcase id before returning, so later result updates can find them.
	 */
	private ReportView createStepEditor(int testcaseId, String testcasePseudoHtml, String testcaseInitialMessage ) {

		ReportView stepEditor = null ;

		PlainProcedurePanel thisTestcaseStepsPanel ;
		
// The rich text panel is used only when the configuration enables it and the ZENRANO_ALM plugin
// entry is present. Otherwise the plain steps panel is used.
if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			
			stepEditor = new StepGridPanel(
					null, 
					testcaseId,  
					testcasePseudoHtml, 
					(short) 2, 
					false, false, (short) 3, launcher , this.actionListener, 
					testcaseInitialMessage) ;
			
			launcher.hashmapTestcaseIdStepLabel.put(testcaseId, stepEditor.getStatusLabel()) ;
			launcher.hashmapTestcaseIdCheckLabel.put(testcaseId,stepEditor.getCountLabel() ) ;
			launcher.hashmapTestcaseIdResultLabel.put(testcaseId,stepEditor.getDetailLabel()  ) ;
			
		} else {
			
			thisTestcaseStepsPanel = new PlainProcedurePanel(
					null, 
					testcaseId,  
					testcasePseudoHtml, 
					false, (short) 3, launcher , this.actionListener, 
					testcaseInitialMessage) ;


			launcher.hashmapTestcaseIdStepLabel.put(testcaseId, thisTestcaseStepsPanel.getStatusLabel()) ;
			launcher.hashmapTestcaseIdCheckLabel.put(testcaseId,thisTestcaseStepsPanel.getCountLabel() ) ;
			launcher.hashmapTestcaseIdResultLabel.put(testcaseId,thisTestcaseStepsPanel.getDetailLabel()  ) ;


			stepEditor = thisTestcaseStepsPanel ;

		}


		// Both kinds of panel get the same tab border, so the caller does not need to know which
		// one it received.
		stepEditor.getPanel().setBorder(AppSettings.tabBorder);

		return stepEditor ;

	}


	// ########################################################################  
	///  QUIT procedure  
	// ########################################################################


	/**
	 * Cleans up the GUI and disposes the frame.
	 */
	public void quit() {


		// The time spent stripping listeners from the whole main panel tree is measured and logged
		// as a duration.
		long beforeCleanMillis = CCalendarUtils.getCurrentTimeMillis();

		CUtils.removeRecursivelyAllListeners(this.mainPanel);
		
		long afterCleanMillis = CCalendarUtils.getCurrentTimeMillis();

		launcher.traceln((short) 2, "finished cleaning up the GUI in " + CCalendarUtils.millisTimeToDurationString(afterCleanMillis - beforeCleanMillis));
		

		// Dropping the shared listener releases the launcher and panels it refers to.
		this.actionListener = null ;


		if ( frame != null) {

			// The exit adapter added in displayGui is the only window listener this class adds,
			// and it is expected at index 0.
			frame.removeWindowListener( frame.getWindowListeners()[0] );
			frame.removeAll() ;
			frame.dispose();

			// release the frame
			frame = null ;

		}

	}




	/**
	 * Gets the main panel.
	 *
	 * @return the main panel
	 */
	public JPanel getMainPanel() {

		return mainPanel;
	}

	/**
	 * Gets the vertical splitter.
	 *
	 * @return the vertical splitter
	 */
	public CVerticalSplitter getVerticalSplitter() {

		return verticalSplitter;
		
	}

	public CLauncherImpl getLauncher() {
		
		return this.launcher ;
		
	}


	/**
	 * Rebuilds lists with test defects after test data refresh on a running test.
	 * 
	 * @param testId
	 */
	public void refreshTestDefectList(int testId) {
		
		// Defects for one test are requested again, filtered by test id and the current session
		// id, and the two defect panels of that test are rebuilt in place.
		String testDefectsInCurrentSessionResponse = 
				ServiceLocator
				.getReader()
				.requestTestDefectsInCurrentSession(0, "test_id=" + testId, ""+this.launcher.campaignSessionId);
		
		Hashtable testDefectsInCurrentSessionIdsTestIdHashtable = new Hashtable();

		try {
			// If parsing fails, the table stays empty, the lookup below yields null, and the
			// heading is hidden with an empty panel.
			testDefectsInCurrentSessionIdsTestIdHashtable = ErrorHandler2.parseHashtable(0, testDefectsInCurrentSessionResponse);
		} catch (Exception pE) {

			// Do nothing - fails silently 

		}
		
		final Vector testDefectsInCurrentSessionIdsVector = 
			(Vector)testDefectsInCurrentSessionIdsTestIdHashtable.get(testId) ;
		
		// The test's defect components were stored under each of its testcase ids, so its first
		// testcase id is enough. The test must have at least one testcase id in
		// testIdTestcaseIdVectorHashmap.
		int testcaseId = ((Integer)((Vector)launcher.testIdTestcaseIdVectorHashmap.get(testId)).get(0)).intValue() ;
		
		JLabel testDefectsInCurrentSessionLabel = 
			(JLabel) launcher.hashmapTestcaseIdTestDefectsInCurrentSessionLabel.get(testcaseId) ;

		JPanel testDefectsInCurrentSessionPanel = 
			(JPanel) launcher.hashmapTestcaseIdTestDefectsInCurrentSessionPanel.get(testcaseId) ;
		
		// The old buttons are removed first so that a refresh never adds duplicates.
		testDefectsInCurrentSessionPanel.removeAll() ;
		
		// The heading is shown only when at least one defect id is returned. A null or empty
		// vector hides it and leaves the panel empty.
		if(testDefectsInCurrentSessionIdsVector != null && testDefectsInCurrentSessionIdsVector.size() > 0 ) {

			testDefectsInCurrentSessionLabel.setVisible(true) ;					
			
			ManualLauncherUtils.addDefectButtons(
				testDefectsInCurrentSessionIdsVector,
				testId+"_view_testbug_", 
				actionListener, 
				testDefectsInCurrentSessionPanel);
			
		} else {
			
			testDefectsInCurrentSessionLabel.setVisible(false) ;
			
			
		}
				
		//============================================================================
		// extract test defects in other sessions
		//============================================================================
		
		String testDefectsInOtherSessionsResponse = 
			ServiceLocator
			.getReader()
			.requestTestDefectsInOtherSessions(0, "test_id=" + testId, ""+this.launcher.campaignSessionId);
	
		Hashtable testDefectsInOtherSessionsHashtable = new Hashtable();

		try {
			testDefectsInOtherSessionsHashtable = ErrorHandler2.parseHashtable(0, testDefectsInOtherSessionsResponse);
		} catch (Exception pE) {

			// Do nothing - fails silently 

		}
		
		final Vector testDefectsInOtherSessionsIdsVector = 
			(Vector)testDefectsInOtherSessionsHashtable.get(testId) ;
		
		// Same lookup as above, giving the same testcase id.
		testcaseId = ((Integer)((Vector)launcher.testIdTestcaseIdVectorHashmap.get(testId)).get(0)).intValue() ;
		
		JLabel testDefectsInOtherSessionsLabel = 
			(JLabel) launcher.hashmapTestcaseIdTestDefectsInOtherSessionsLabel.get(testcaseId) ;

		JPanel testDefectsInOtherSessionsPanel = 
			(JPanel) launcher.hashmapTestcaseIdTestDefectsInOtherSessionsPanel.get(testcaseId) ;
		
		testDefectsInOtherSessionsPanel.removeAll() ;
		
		if( testDefectsInOtherSessionsIdsVector != null && testDefectsInOtherSessionsIdsVector.size() > 0 ) {
			
			testDefectsInOtherSessionsLabel.setVisible(true) ;
			
			ManualLauncherUtils.addDefectButtons(
				testDefectsInOtherSessionsIdsVector,
				testId+"_view_testbug_", 
				actionListener, 
				testDefectsInOtherSessionsPanel);	
			
		} else {
			
			testDefectsInOtherSessionsLabel.setVisible(false) ;
			
		}
		
		
		// Buttons were removed and added after layout, so the grid is laid out and painted again.
		mainPanel.revalidate() ;
		mainPanel.repaint() ;
	
	}


} // end class
