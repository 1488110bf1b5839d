/*
 * Builds and drives the Swing window of the manual tree-and-step launcher, reading and writing
 * many maps and fields held by the shared launcher object. displayGui collects the launcher's
 * pseudo-HTML texts so their images can be downloaded, builds a filtered test tree from the
 * launcher's test executions, and shows a frame. The frame holds a header, a collapsible session
 * summary, a split pane with the tree on the left, and a control bar. updateTestPanel and
 * updateTestcasePanel rebuild the right-hand content for a selected node, first flushing any
 * pending step comment from the focused text pane, then queue the swap on the event thread.
 * updateTreePanel rebuilds the tree and swaps it in the same way, and quit strips listeners and
 * disposes the frame.
 */
package com.zenrano.xlauncher.tree_step_manual;
import acme.ServiceLocator;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.CampaignOps;
import acme.ControlBar;
import acme.FilterableTreeNode;
import acme.HeaderBar;
import acme.NumericValues;
import acme.ObjectTreeManager;
import acme.ManualLauncherUtils;
import acme.PseudoHtmlEditor;
import acme.ReportView;
import acme.StepGridPanel;
import acme.StepEditorUtils;
import acme.TestNode;
import acme.PlainProcedurePanel;
import acme.ThreadSafeTreeUtils;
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
import com.zenrano.xstudio.gui.ClassLoaderHolder;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio_agent.ExecutionStepXml;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

/**
 * This class displays the GUI for the manual agent.
 */

public class CGuiBuilder  implements NumericValues, IConstantsLog, IConstantsResults {

	//-------------------------------------------------------------------------
	// Members
	//-------------------------------------------------------------------------

	// link to the launcher object
	CLauncherImpl launcher;

	// main gui screen objects
	private  JFrame     frame;
	/**
	 * Created in displayGui and reused by updateTreePanel, which removes and replaces both sides;
	 * each shown assignment puts the tree panel's core on the left and a blank JLabel on the
	 * right.
	 */
	JSplitPane      splitPane;
	/**
	 * Holds the header area, the split pane and the control bar; quit removes listeners
	 * recursively from it, and it is null until displayGui has run.
	 */
	private JPanel      mainPanel;

	/** the left-hand tree panel **/
	CTreePanel treePanel;

	/** the right-hand info panel on test nodes **/
	JPanel testPanel;

	/** bottom control bar **/
	protected ControlBar controlbar;

	/** GUI action listener, to handle button events **/
	public CGuiActionListener actionListener;

	//-----------------------------------------------------------------------------
	/** Constructor */
	//-----------------------------------------------------------------------------
	public CGuiBuilder(CLauncherImpl launcher) {
		// The launcher is held for the builder's whole life; nearly every method reads its maps or
		// writes panels and labels back into it.
		this.launcher = launcher;
		// A single listener is shared by the buttons built in displayGui, updateTestPanel and
		// createProcedurePanel; quit sets it to null.
		this.actionListener = new CGuiActionListener(this);
	}

	//-----------------------------------------------------------------------------
	/** display the whole GUI. */
	//-----------------------------------------------------------------------------
	public CReturnStatus displayGui() {

		// Logs at trace level 1 whether this call runs on the Swing event thread, because this
		// method creates and shows components directly rather than through invokeLater.
		launcher.traceln((short) 1, "==> CGuiBuilder (tree_step_manual) running from EDT: "+SwingUtilities.isEventDispatchThread());

		// download the required images to show as pseudo-html.
		StringBuffer sb = new StringBuffer();
		// Each of the four loops reads Integer keys and looks the text up again with the unboxed
		// int; a null value would be appended as the text "null" by the string concatenation.
		Iterator itr;
		int k;
		for (itr=launcher.testPrerequisiteLinkedHashMap.keySet().iterator();itr.hasNext();) {
			k = ((Integer)itr.next()).intValue();
			sb.append(" " + (String)launcher.testPrerequisiteLinkedHashMap.get(k));
		}
		for (itr=launcher.testDescriptionLinkedHashMap.keySet().iterator();itr.hasNext();) {
			k = ((Integer)itr.next()).intValue();
			sb.append(" " + (String)launcher.testDescriptionLinkedHashMap.get(k));
		}
		for (itr=launcher.testcaseDescriptionLinkedHashMap.keySet().iterator();itr.hasNext();) {
			k = ((Integer)itr.next()).intValue();
			sb.append(" " + (String)launcher.testcaseDescriptionLinkedHashMap.get(k));
		}
		for (itr=launcher.testcaseStepsLinkedHashMap.keySet().iterator();itr.hasNext();) {
			k = ((Integer)itr.next()).intValue();
			sb.append(" " + (String)launcher.testcaseStepsLinkedHashMap.get(k));
		}
		// Every text is prefixed with a space and joined, so entries "a" and "b" become " a b";
		// one call handles all images before any panel renders them.
		ErrorHandler2.downloadPseudoHtmlImages(sb.toString());

		Object loopVariable = null;

		// create the tree root node from the list of attached tasks
		Vector taskIds = new Vector();
		// Each test execution adds its id once, and each of its testcase executions adds its id,
		// in vector order; an id that occurs in several executions is added several times.
		Vector testcaseIds = new Vector();
		for (int i=0; i<launcher.getTestExecutionVector().size(); i++) {
			CTestExecution testExecution = (CTestExecution)launcher.getTestExecutionVector().get(i);
			taskIds.add(testExecution.getId());
			Vector tceV = testExecution.getTestcaseExecutionVector();
			for (int j=0; j<tceV.size(); j++) {
				CTestcaseExecution testcaseExecution = (CTestcaseExecution)tceV.get(j);
				testcaseIds.add(testcaseExecution.getId());
			}
		}


		// The tree is limited to the collected ids and to this campaign session, whose id is
		// passed as a string by concatenating it with "".
		FilterableTreeNode root = ServiceLocator.getTreeManager().buildFilteredTestTree(taskIds, testcaseIds, ""+launcher.campaignSessionId);

		// fill the whole tree datastructure, using the root node as parent and the hashtables.
		Hashtable rootNodeHashTable = new Hashtable();
		Hashtable reportProjectHashTable = new Hashtable();
		// indexTree fills both hashtables from the root; they are then handed, together with the
		// root and both id vectors, to the tree panel.
		ObjectTreeManager.indexTree(root, rootNodeHashTable, reportProjectHashTable);

		// The first two arguments are null, and the panel receives this builder so it holds a
		// reference back to it.
		treePanel = new CTreePanel(
				null,
				null,
				this,
				root,
				rootNodeHashTable,
				reportProjectHashTable,
				taskIds,
				testcaseIds);

		// Looked up before the frame is shown and used at the end for the initial selection; it is
		// null when the tree has no node of that type, and then nothing is selected.
		FilterableTreeNode firstCampaign = treePanel.getTreeFactory().findFirstNodeOfType((short) 6);

		// split pane
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		// left part is the tree
		splitPane.setLeftComponent(treePanel.getCore());
		// initial right part is empty
		splitPane.setRightComponent(new JLabel());

		// The divider gets one-click collapse arrows, a 15-pixel width, and continuous relayout
		// while it is dragged.
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(15);
		splitPane.setContinuousLayout(true);


		// now define bottom button bar and place split pane on top of it.
		HeaderBar headerLabel = new HeaderBar(AppSettings.localization.getTerm("label.Title_manual_launcher_tree"));
		
		// Holds the reset buttons for all testcases, wired to the shared listener, with 3 pixels
		// of left padding.
		JPanel stepButtonPanel = ManualLauncherUtils.resetAllTestcaseButtons(actionListener); 
		stepButtonPanel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
		
		
		// add collapsable session information button
		JButton sessionInfoButton = new JButton ((AppSettings.localization.getTerm("label.View_session_information")+" "),
				ElementIconLoader.getPreloadedIcon("EXPAND"));
		// The button is drawn like a link, with no fill, border or focus ring and a hand cursor;
		// left alignment keeps it flush inside the vertical BoxLayout.
		sessionInfoButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		sessionInfoButton.setForeground(IConstantsStyle.COLOR_COLLAPSIBLE_INFORMATION_TITLE);
		sessionInfoButton.setBorder(BorderFactory.createEmptyBorder(0,5,0,4));
		sessionInfoButton.setContentAreaFilled(false);
		sessionInfoButton.setBorderPainted(false);
		sessionInfoButton.setFocusPainted(false);
		sessionInfoButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

		// Session-level buttons use the prefix 0 in their commands, while test-level buttons use
		// the test id, so test 42 gets "42_view_asset_" instead of "0_view_asset_".
		JPanel attachmentsJPanel =  ManualLauncherUtils.attachmentButtonPanel(
				launcher.getCampaignSessionAttachments(), 
				"0_view_sessionattachment_",
				actionListener);
		JPanel assetsJPanel =  ManualLauncherUtils.assetButtonPanel(
				launcher.getCampaignSessionAssets(), 
				"0_view_asset_",
				actionListener);

		// The system-under-test line joins its name and version with one space, so name "App" and
		// version "2" show as "App 2".
		JPanel sessionSummaryJPanel = ManualLauncherUtils.sessionSummaryPanel(
				launcher.getOperatorName(),
				launcher.getSutName()+" "+launcher.getSutVersion(),
				attachmentsJPanel,
				assetsJPanel);

		// A one-pixel line border outside 6 pixels of side padding and 3 pixels at the bottom; the
		// white opaque background sets the summary apart from the frame.
		sessionSummaryJPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(IConstantsStyle.COLOR_BORDER_CONTAINER,1),
						BorderFactory.createEmptyBorder(0,6,3,6)));

		sessionSummaryJPanel.setBackground(IConstantsStyle.COLOR_WHITE);
		sessionSummaryJPanel.setOpaque(true);
		sessionSummaryJPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel expandablePanel = new JPanel();
		expandablePanel.setLayout(new BoxLayout(expandablePanel, BoxLayout.PAGE_AXIS));
		expandablePanel.add(sessionSummaryJPanel);
		expandablePanel.setBorder(BorderFactory.createEmptyBorder(0,6,10,6));
		// Starts hidden, so only the toggle button shows until it is clicked.
		expandablePanel.setVisible(false);

		// toggles the session information panel
		sessionInfoButton.addActionListener(new CGuiBuilderClosure(this, expandablePanel, sessionInfoButton));

		JPanel collapsibleSessionInfoPanel = new JPanel();
		collapsibleSessionInfoPanel.setLayout(new BoxLayout(collapsibleSessionInfoPanel, BoxLayout.PAGE_AXIS));
		collapsibleSessionInfoPanel.add(sessionInfoButton);
		collapsibleSessionInfoPanel.add(expandablePanel);

		// Header on top, session information in the middle and step buttons below; this whole
		// block sits above the split pane in mainPanel.
		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(headerLabel.getLabel(), BorderLayout.NORTH);
		panel1.add(collapsibleSessionInfoPanel, BorderLayout.CENTER);
		panel1.add(stepButtonPanel, BorderLayout.SOUTH); 
		// Its submit button receives focus once the frame is visible.
		controlbar = new ControlBar(0L + 2L, launcher);
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(panel1, BorderLayout.NORTH);
		mainPanel.add(splitPane, BorderLayout.CENTER);
		mainPanel.add(controlbar.getButtonPanel(), BorderLayout.SOUTH);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

		//define icons for main gui frame

		URL url1 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_16x16.png");
		// The four icon sizes are read from the class loader held by ClassLoaderHolder, and each
		// resulting URL is logged at trace level 4.
		URL url2 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_32x32.png");
		URL url3 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_64x64.png");
		URL url4 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_128x128.png");


		launcher.traceln((short) 4, "got image icons from URLs:");
		launcher.traceln((short) 4, "- "+url1);
		launcher.traceln((short) 4, "- "+url2);
		launcher.traceln((short) 4, "- "+url3);
		launcher.traceln((short) 4, "- "+url4);

		ImageIcon icon1 = new ImageIcon(url1);
		ImageIcon icon2 = new ImageIcon(url2);
		ImageIcon icon3 = new ImageIcon(url3);
		ImageIcon icon4 = new ImageIcon(url4);

		// Passing all four sizes to setIconImages lets the platform choose the size that fits each
		// place it draws an icon.
		Vector list = new Vector();
		list.add(icon1.getImage());
		list.add(icon2.getImage());
		list.add(icon3.getImage());
		list.add(icon4.getImage());


		// This node object is only used to get the bracketed unique id for the frame title, which
		// is that id, a space, and the session name.
		NodeInfo2 campaignSession = new NodeInfo2((short) 9, launcher.campaignSessionId, launcher.campaignSessionName);
		frame = new JFrame(campaignSession.bracketedUniqueId()+" "+launcher.campaignSessionName);
		frame.setIconImages(list);
		// The preferred size is applied by pack, and the window is centered only after packing so
		// the final size is known.
		frame.setPreferredSize(new Dimension(1200, 900));
		frame.getContentPane().add(mainPanel);
		frame.pack();
		frame.setLocationRelativeTo(null); // center on screen after packing
		frame.setVisible(true);
		// The close box does nothing by itself; closing is handled only by the window listener
		// added next.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new CGuiBuilder$CGuiBuilderExitAdapter(this, launcher));
		// Focus is requested after setVisible, since a component that is not displayed cannot take
		// focus.
		controlbar.getSubmitButton().requestFocus();

		// The braces only scope the single step, which records the current time and the text "GUI
		// displayed".
		Vector returnStepExecutionVector = new Vector(); {
			CExecutionStep step = new CExecutionStep(
					CCalendarUtils.getCurrentTime(),
					(short) 8,
					"GUI displayed");
			returnStepExecutionVector.add(step);
		}

		// select the first campaign node
		if (firstCampaign!=null) {
			// The selection uses the node's unique id rather than the node object, with false as
			// the third argument.
			NodeInfo2 tn = (NodeInfo2)firstCampaign.getUserObject();
			ThreadSafeTreeUtils.selectTreeNode(treePanel.getTreeFactory(), tn.getUniqueId(),false);
		}

		// The caller receives status code 1 along with the one-step vector.
		CReturnStatus reportExecutionStatus = new CReturnStatus(
				(short) 1, 
				returnStepExecutionVector);

		return reportExecutionStatus;
	}

	//-----------------------------------------------------------------------------
	/** change the gui so that testInfo will be a rendered version of the test information. */
	//-----------------------------------------------------------------------------
	public void updateTestPanel(TestNode testNode) {

		// before doing anything else, check if there is an unsaved step comment field;
		// if so, get its focus listener and trigger its respond action.
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// The focused pane is about to be discarded, so a step listener whose comment text differs
		// from its former comment is told to update; removing it afterwards stops it from firing
		// again when the pane loses focus.
		if ((c instanceof JTextPane)) {
			FocusListener[] fl;
			try {
				fl = c.getFocusListeners();
				for (int k=0; k<fl.length; k++) {
					if (fl[k] instanceof com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step) {
						com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step stepListener =
								(com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step)fl[k];
						String formerComment = stepListener.getFormerComment();
						String text = ((JTextPane)c).getText();
						if (!formerComment.equals(text)) {
							stepListener.update(text);
						}
						c.removeFocusListener(stepListener);
						break;
					}
				}
			} catch (Exception e) {
				// Any exception in this scan is only reported on standard error, and the panel is
				// still rebuilt.
				System.err.println("Warning: the focus is NOT on a comment field, so we have nothing to do");
			}
		}

		// This id keys every lookup below, including the prerequisite and description maps and the
		// attachment, asset and defect queries.
		int testId = testNode.getId();

		// update the right-hand panel.
		String titleString=testNode.getName();

		// Prerequisite and description texts are converted from pseudo-HTML and trimmed, then
		// wrapped in the shared HTML head and a table_content div; both panes are read-only.
		String text1 = CConversionUtils.pseudoHtmlToHtml((String)launcher.testPrerequisiteLinkedHashMap.get(testId),true).trim();
		JEditorPane p1 = new JEditorPane("text/html",
				"<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"table_content\">"+text1+"</div></body></html>");
		p1.setEditable(false);

		String text2 = CConversionUtils.pseudoHtmlToHtml((String)launcher.testDescriptionLinkedHashMap.get(testId),true).trim();
		JEditorPane p2 = new JEditorPane("text/html",
				"<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"table_content\">"+text2+"</div></body></html>");
		p2.setEditable(false);

		// Button commands carry the test id as their prefix, so test 42 produces
		// "42_view_testattachment_" and "42_view_asset_".
		JPanel attachmentsJPanel =  ManualLauncherUtils.attachmentButtonPanel(
				launcher.getTestAttachments(testId), 
				testId+"_view_testattachment_",
				actionListener);

		JPanel assetsJPanel =  ManualLauncherUtils.assetButtonPanel(
				launcher.getTestAssets(testId), 
				testId+"_view_asset_",
				actionListener);
		
		// Both defect panels use the same "_view_testbug_" command prefix, so the listener handles
		// defects from this session and from other sessions in the same way.
		JPanel testBugInOtherSessionJPanel =  ManualLauncherUtils.defectButtonPanel(
				launcher.getTestDefectsInOtherSessions(0,testId),
				testId+"_view_testbug_",
				actionListener);

		JPanel testBugInCurrentSessionJPanel =  ManualLauncherUtils.defectButtonPanel(
				launcher.getTestDefectsInCurrentSession(0,testId),
				testId+"_view_testbug_", 
				actionListener);

		// Both subtitle labels are created hidden and passed to sectionPanel with the defect
		// panels.
		JLabel defectsInSessionJLabel = new JLabel("<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"subtitle\">"+
				AppSettings.localization.getTerm("label.Defects_linked_in_other_sessions") +
				"</div></body></html>");

		defectsInSessionJLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		defectsInSessionJLabel.setOpaque(false);
		defectsInSessionJLabel.setVisible(false);

		JLabel defectsFromThisSessionJLabel = new JLabel("<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"subtitle\">"+
				AppSettings.localization.getTerm("label.Defects_linked_in_this_session") +
				"</div></body></html>");

		defectsFromThisSessionJLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		defectsFromThisSessionJLabel.setOpaque(false);
		defectsFromThisSessionJLabel.setVisible(false);
		

		// The result is stored in the testPanel field, titled with the bracketed id, a space, and
		// the test name.
		testPanel = ManualLauncherUtils.sectionPanel(
				testNode.bracketedUniqueId()+" "+titleString,
				p1,p2,
				attachmentsJPanel,
				assetsJPanel,
				testBugInOtherSessionJPanel,
				testBugInCurrentSessionJPanel,
				defectsInSessionJLabel,
				defectsFromThisSessionJLabel,
				false);
		testPanel.setBorder(BorderFactory.createEmptyBorder(0,6,0,4));


		// show the test panel on the right-hand side
		SwingUtilities.invokeLater(new CGuiBuilderClosure2(this));

	}

	//-----------------------------------------------------------------------------
	/** change the gui so that testInfo will be a rendered version of the testcase information. */
	//-----------------------------------------------------------------------------
	public void updateTestcasePanel(TestNode testNode) {

		// before doing anything else, check if there is an unsaved step comment field;
		// if so, get its focus listener and trigger its respond action.
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Flushes a pending step comment exactly as updateTestPanel does, before the step maps
		// below are replaced.
		if ((c instanceof JTextPane)) {
			FocusListener[] fl;
			try {
				fl = c.getFocusListeners();
				for (int k=0; k<fl.length; k++) {
					if (fl[k] instanceof com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step) {
						com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step stepListener =
								(com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step)fl[k];
						String formerComment = stepListener.getFormerComment();
						String text = ((JTextPane)c).getText();
						if (!formerComment.equals(text)) {
							stepListener.update(text);
						}
						c.removeFocusListener(stepListener);
						break;
					}
				}
			} catch (Exception e) {
				System.err.println("Warning: the focus is NOT on a comment field, so we have nothing to do");
			}
		}	
		
		// SETTING BUTTON TOP
		//----------------------------------------
		JPanel stepButtonPanelSetting = ManualLauncherUtils.resetAllStepButtons(actionListener,testNode.getId());
		// Two identical panels are built because a Swing component can have only one parent; one
		// goes above the procedure and one below it.
		stepButtonPanelSetting.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		// SETTING BUTTON BOTTOM
		//----------------------------------------
		JPanel stepButtonPanelSetting2 = ManualLauncherUtils.resetAllStepButtons(actionListener,testNode.getId());
		stepButtonPanelSetting2.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		int testcaseId = testNode.getId();
		int testcaseIndex = testNode.getIndex();
		String testcaseName = testNode.getName();

		// Because the same launcher object may run multiple times, clear the hashmaps 
		// of step execution information for re-display per test script.
		launcher.testcaseIdtestcaseIndexHashmap.put(testcaseId, testcaseIndex);	
		// Index and name are recorded per testcase id, and the four step maps are replaced with
		// new, empty LinkedHashMaps so the panels built next fill fresh ones and those of the
		// previous testcase are dropped.
		launcher.testcaseIdtestcaseNameHashmap.put(testcaseId, testcaseName);	
		launcher.hashmapStepIndexStepPanel = new LinkedHashMap();
		launcher.hashmapStepIndexCheckPanel = new LinkedHashMap();
		launcher.hashmapStepIndexResultPanel = new LinkedHashMap();
		launcher.hashmapStepIndexCommentTextPane = new LinkedHashMap();

		// retrieve the steps
		StringBuffer sb=new StringBuffer();

		Vector v;
		// Falls back to an empty vector so the parameter replacement calls below always receive a
		// vector.
		if (launcher.testcaseParamValuesHashMap.get(testcaseId)!=null) {
			v = (Vector)launcher.testcaseParamValuesHashMap.get(testcaseId);
		} else {
			v = new Vector(); 
		}

		
		// Defaults used when neither branch below sets them: no step messages, empty message XML,
		// and status 0.
		Vector messages = null;
		String messagesTempXml = "";
		short status = 0;
		
		// figure out if we need to display already-executed steps,
		// or steps from the database config, and their associated execution timestamps and status.
		//
		if ((launcher.hashmapAlreadyExecutedTestcaseResults.get(testcaseId))!=null) {
	
			// The stored Short is unboxed, so this branch requires a result for the testcase.
			status = (Short)launcher.hashmapAlreadyExecutedTestcaseResults.get(testcaseId);
	
			// we've already executed the steps for this testcase, so pass
			// the results to the xml view/panel.
			if ((launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId))!=null) {
								
				// in order to regenerate XML, parse out just the step descriptions
				messages = new Vector();
				// Splits the stored steps into parallel lists of step descriptions and checks,
				// indexed by step position.
				Vector checks = new Vector();
				ManualLauncherUtils.parseStepsAndChecks(
						(String)launcher.testcaseStepsLinkedHashMap.get(testcaseId),
						messages,
						checks);
	
				// regenerate the execution XML
				StringBuffer sb2 = new StringBuffer();
				// The XML header comes first, then the start tag, one element per step, and the
				// end tag.
				sb2.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				sb2.append(ExecutionStepXml.getMessageStartTag());
				CExecutionStep executionStep;
				String timestamp;
				short result; 

				// Step i is read from the results, timestamps and comments maps under the Integer
				// key i, and from position i of messages and checks; with results keyed 0, 1 and
				// 2, three steps are written and the last uses entry 2 of each.
				for (int i=0; i<((HashMap)launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).size(); i++) {
					timestamp = (String)((HashMap)launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(testcaseId)).get(i);
					result = ((Short)((HashMap)launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).get(i)).shortValue();
					executionStep = new CExecutionStep(
							timestamp,
							result,
							(String)messages.get(i),
							(String)checks.get(i),
							(String)((HashMap)launcher.hashmapAlreadyExecutedTestcaseStepComments.get(testcaseId)).get(i));
					sb2.append(ExecutionStepXml.stepToXml(executionStep));
				}
				sb2.append(ExecutionStepXml.getMessageEndTag());
				// This rebuilt XML replaces the empty default and is passed to the procedure panel
				// so executed steps show their results.
				messagesTempXml = sb2.toString();
	
			}
		} else {		  		
			// we have not executed the steps for this testcase, so pass
			// the steps to the xml view/panel.
			status = (Short)launcher.hashmapTestcaseInitialStatus.get(testcaseId);
			// When the testcase has not yet run, the stored initial status and messages are used.
			messagesTempXml = (String)launcher.hashmapTestcaseInitialMessages.get(testcaseId);
		}	

		// get testcase description
		String text3 = (String)launcher.testcaseDescriptionLinkedHashMap.get(testcaseId);
		// p3 stays null when the description is empty; otherwise parameters are substituted, two
		// line breaks are appended, and the text is wrapped like the test pane's.
		JEditorPane p3 = null;
		if (text3.length()>0) {
			sb.append(ErrorHandler2.replaceTestcaseParams(
					CConversionUtils.pseudoHtmlToHtml(text3,true).trim(), 
					v));
			sb.append("<br/><br/>");

			text3 = "<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"table_content\">"+
			sb.toString()+
			"</div></body></html>";

			p3 = new JEditorPane("text/html",text3);
			p3.setOpaque(false);

			p3.setEditable(false);
		}

		// get steps
		String stepsTempXml = ErrorHandler2.replaceTestcaseParams((String)launcher.testcaseStepsLinkedHashMap.get(testcaseId),v);
		// editorPanel stays null unless the steps contain a step object tag and the view mode is 1
		// or 2.
		ReportView editorPanel=null;
		// The editor type is unboxed, so the map must have an entry for this testcase.
		short viewMode = ((Short)launcher.testcaseEditorTypeLinkedHashMap.get(testcaseId)).shortValue();
		
				
		// Both quote styles are accepted, so <object type='step' description="x"> matches the
		// second test; mode 2 passes the XML as it is, while mode 1 first converts it to
		// line-editor text.
		if (
				// the description is pseudo-xml, so we can look for our pseudo-xml tag.
				(stepsTempXml.indexOf("<object type=\"step\" description")>=0) ||
				(stepsTempXml.indexOf("<object type='step' description")>=0)) {

			// check the view mode
			if (viewMode == 2) {
				// create the procedure panel
				editorPanel = createProcedurePanel(
						testcaseId, 
						stepsTempXml, 
						messagesTempXml);
			} else if (viewMode == 1) {
				// parse steps and convert them into Line Editor friendly steps
				stepsTempXml = StepEditorUtils.stepsToText(stepsTempXml);
				// create the procedure panel
				editorPanel = createProcedurePanel(
						testcaseId, 
						stepsTempXml, 
						messagesTempXml);
			}
		}

		// attachments and results
		// -----------------------------------

		Vector attachments = launcher.getTestcaseAttachments(testcaseId);
		// Testcase attachment commands are prefixed with the testcase id, following the same
		// pattern used for tests.
		JPanel attachmentsButtonPanel = ManualLauncherUtils.attachmentButtonPanel(
				attachments,
				testcaseId+"_view_testcaseattachment_",
				actionListener);

		// These stay null when the steps are step objects, and procedurePanel then receives nulls
		// for the comment form and result buttons.
		JPanel panel3 = null;
		JPanel panel3ButtonBar = null;
		FormPanel xmlFormPanel=null;
		JPanel addCommentsMessagePanel=null;
		JPanel viewCommentsMessagePanel=null;

		// Runs when no step object tag is found, so the testcase takes one free-form comment and
		// one result instead of per-step results.
		if (
				(stepsTempXml.indexOf("<object type=\"step\" description")<0) &&
				(stepsTempXml.indexOf("<object type='step' description")<0)) {

			// Stored results are reused only when both a result and a comment exist for this
			// testcase.
			if ((launcher.hashmapAlreadyExecutedTestcaseResults.get(testcaseId)!=null) && (launcher.hashmapAlreadyExecutedTestcaseComments.get(testcaseId)!=null)) {				
				// retrieve the results, status and messages
				status = ((Short)launcher.hashmapAlreadyExecutedTestcaseResults.get(testcaseId)).shortValue();
				messagesTempXml = (String)launcher.hashmapAlreadyExecutedTestcaseComments.get(testcaseId);
			} else {				
				// retrieve the current status and stored messages
				try {
					// If any step here throws, the values assigned before the exception are kept;
					// both are then written to the executed maps, so the next display of this
					// testcase takes the reuse branch.
					status = ((Short)launcher.hashmapTestcaseInitialStatus.get(testcaseId)).shortValue();
					messagesTempXml = (String)launcher.hashmapTestcaseInitialMessages.get(testcaseId);

					// reextract the strings.
					messagesTempXml = ErrorHandler2.extractStepMessages(messagesTempXml);
				} catch (Exception e) {
					// do nothing if there are no initial messages.
				}
				launcher.hashmapAlreadyExecutedTestcaseResults.put(testcaseId, status);
				launcher.hashmapAlreadyExecutedTestcaseComments.put(testcaseId, messagesTempXml);
			}
			

			
			// result buttons
			panel3ButtonBar = ManualLauncherUtils.resultButtonPanel(
					testcaseId, 
					actionListener,
					launcher);


			// A one-item form wraps the messages in CDATA as an editable html item with id 1; null
			// or blank messages, such as "  ", are replaced by the comments template from the
			// configuration.
			Node xmlNode =  
				CXmlDocumentFactory.createXMLDoc(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
						"<form>" +
						"<formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\"><![CDATA[" +
						((messagesTempXml != null && !messagesTempXml.trim().equals("")) ? messagesTempXml : AppSettings.applicationConfigBackup.getCommentsTemplate()) +
						"]]></formItem>" +
				"</form>").getFirstChild();
			xmlFormPanel = new FormPanel(null, null, xmlNode);

			// strip the borders and the first component of the comment form
			panel3 = xmlFormPanel.getRootPanel();
			panel3.setOpaque(false);
			panel3.setBorder( BorderFactory.createEmptyBorder(0, 2, 0, 2));
			panel3.setMinimumSize(new Dimension(ManualLauncherUtils.fullFormWidth,200));
			// Relies on the form's layout: the root's first child is a JScrollPane whose viewport
			// holds the form JPanel, and that panel's first child is removed; a different layout
			// would fail these casts.
			JScrollPane scrollPane = (JScrollPane)panel3.getComponent(0);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			JPanel formPanel = (JPanel)((JViewport)scrollPane.getComponent(0)).getComponent(0);
			formPanel.remove(0);
			formPanel.setBorder(BorderFactory.createEmptyBorder());
			((JPanel)xmlFormPanel.getItem(1).getComponent()).setBorder(BorderFactory.createEmptyBorder());
			PseudoHtmlEditor contentEditor=null;
			// Item 1's core must be a PseudoHtmlEditor; its text pane becomes the launcher's
			// comment pane, and a testcase focus listener bound to this id is added to it.
			contentEditor = (PseudoHtmlEditor)xmlFormPanel.getItem(1).getCore();
			contentEditor.getComponent().setBorder(BorderFactory.createEmptyBorder());
			launcher.commentTextPane = contentEditor.getTextPane();
			launcher.commentTextPane.addFocusListener(new CGuiFocusListener_Testcase(launcher, testcaseId));				
		}

		// allow to upload attachments to messages.
		Vector v2 = new Vector();
		// The reader takes a vector of ids, here just one, and the result is converted into a
		// hashtable keyed by Integer id; get returns null when this testcase has no message
		// attachments.
		v2.add(new Integer(testcaseId));
		Hashtable h2 = CConversionUtils.xmlHashtableToIntegerCIdAndNameHashtable(
				ServiceLocator.getReader()
				.getTestcaseMessageAttachments(v2, 
						""+launcher.campaignSessionId));

		Vector attachmentMessages2 = (Vector)h2.get(new Integer(testcaseId));

		// The upload panel is built whatever the steps' format.
		addCommentsMessagePanel = ManualLauncherUtils.attachmentUploadPanel(
				testcaseId,
				actionListener,
				launcher);

		// Message attachment buttons receive the testcase id both as a label prefix and as the
		// command prefix "<id>_view_testcasemessageattachment_".
		viewCommentsMessagePanel = ManualLauncherUtils.attachmentButtonPanelWithPrefix(
				attachmentMessages2, 
				""+testcaseId,
				testcaseId+"_view_testcasemessageattachment_", 
				actionListener);

		// Kept in the launcher under the testcase id so the panel can be reached after this method
		// returns.
		launcher.hashmapTestcaseIdMessageAttachmentsPanel.put(testcaseId, viewCommentsMessagePanel);

		// The title ends with index, period and name, so index 3 and name "Login" give "3. Login";
		// this panel gets its own new action listener instead of the shared one, and the result is
		// stored in the launcher.
		launcher.testcasePanel = ManualLauncherUtils.procedurePanel(
				testNode.bracketedUniqueId()+" "+testcaseIndex+". "+testcaseName,
				p3,
				editorPanel,
				attachmentsButtonPanel,
				addCommentsMessagePanel,
				viewCommentsMessagePanel,
				panel3ButtonBar,
				xmlFormPanel,
				testcaseId,
				new CGuiActionListener(this),
				status,
				stepButtonPanelSetting, stepButtonPanelSetting2);
			
		
		
		launcher.testcasePanel.setBorder(BorderFactory.createEmptyBorder(0,6,0,4));

		// show the testcase panel on the right-hand side
		SwingUtilities.invokeLater(new CGuiBuilderClosure3(this));

	}

	//-----------------------------------------------------------------------------
	/** refresh the entire tree panel */
	//-----------------------------------------------------------------------------
	public void updateTreePanel(String uniqueId) {

		// Collects the same task and testcase ids from the launcher's executions that displayGui
		// uses, so the rebuilt tree has the same filter.
		Vector taskIds = new Vector();
		Vector testcaseIds = new Vector();
		for (int i=0; i<launcher.getTestExecutionVector().size(); i++) {
			CTestExecution testExecution = (CTestExecution)launcher.getTestExecutionVector().get(i);
			taskIds.add(testExecution.getId());
			Vector tceV = testExecution.getTestcaseExecutionVector();
			for (int j=0; j<tceV.size(); j++) {
				CTestcaseExecution testcaseExecution = (CTestcaseExecution)tceV.get(j);
				testcaseIds.add(testcaseExecution.getId());
			}
		}

		// create the tree root node from the list of attached tasks
		FilterableTreeNode root = ServiceLocator.getTreeManager().buildFilteredTestTree(taskIds, testcaseIds, ""+launcher.campaignSessionId);

		// fill the whole tree datastructure, using the root node as parent and the hashtables.
		Hashtable rootNodeHashTable = new Hashtable();
		Hashtable reportProjectHashTable = new Hashtable();
		
		ObjectTreeManager.indexTree(
				root,
				rootNodeHashTable,
				reportProjectHashTable);

		
		// The field is replaced at once on the calling thread, while the split pane keeps showing
		// the old tree until the queued task runs.
		treePanel = new CTreePanel(null, null, this, root, rootNodeHashTable, reportProjectHashTable, taskIds, testcaseIds);
		// Declared final so the local class can use it; uniqueId is captured from the parameter in
		// the same way.
		final ObjectTreeManager treeFactory = treePanel.getTreeFactory();

		// need an "interface" to have access to uniqueId in callback
		class MyThread implements Runnable {

		    public void run() {
				// resets
				splitPane.remove(splitPane.getRightComponent());
				splitPane.remove(splitPane.getLeftComponent());
				splitPane.setLeftComponent(treePanel.getCore());
				splitPane.setRightComponent(new JLabel());
				
				// reselect the corresponding testcase.
				ThreadSafeTreeUtils.selectTreeNode(treeFactory, uniqueId, false);			
		    }	    
		}

		// Queued on the event thread because Swing components must only be changed there.
		SwingUtilities.invokeLater(new MyThread());  		
		
	}

	
	//-----------------------------------------------------------------------------
	/**
	* Create the panel used for the procedures.
	*/
	//-----------------------------------------------------------------------------
	private ReportView createProcedurePanel(
			int testcaseId, 
			String steps, 
			String stepMessages) {

		// StepGridPanel is used only when rich text is enabled for testcase procedures and plugin
		// versions hold an entry for the checked key; otherwise a PlainProcedurePanel is used.
		ReportView panel3 = null;

		// check the view mode for the Rich Text Editor
		if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && !(AppSettings.pluginVersions.get("ZENRANO_ALM")==null)) {
			// create the Rich Text Editor
			panel3 = new StepGridPanel(
					null, 
					testcaseId, 
					steps, 
					(short) 2, 
					/* usePanel= */ false,
					/* use icon= */ false,
					(short) 3,
					launcher,	
					actionListener, 
					stepMessages);

			// Both branches store the panel's status, count and detail labels in the launcher
			// under its step, check and result label fields.
			launcher.stepLabel = panel3.getStatusLabel();
			launcher.checkLabel = panel3.getCountLabel();
			launcher.resultLabel = panel3.getDetailLabel();


		} else {
			panel3 = new PlainProcedurePanel(
					null,
					testcaseId,
					steps,
					false /* usePanel */,
					(short)3,
					launcher,
					actionListener,
					stepMessages);		// pass the messages so far executed

			launcher.stepLabel = panel3.getStatusLabel();
			launcher.checkLabel = panel3.getCountLabel();
			launcher.resultLabel = panel3.getDetailLabel();

		}

		// Both panel types receive the shared tab border before they are returned.
		panel3.getPanel().setBorder(AppSettings.tabBorder);
		return panel3;
	}



	//-----------------------------------------------------------------------------
	/** clean up and dispose of the GUI. */
	//-----------------------------------------------------------------------------
	public void quit() {

		long startTime, endTime;

		// Times the recursive listener removal on mainPanel and logs the duration at trace level
		// 2.
		startTime = CCalendarUtils.getCurrentTimeMillis();

		CUtils.removeRecursivelyAllListeners(mainPanel);

		endTime = CCalendarUtils.getCurrentTimeMillis();
		launcher.traceln((short) 2, 
				"finished cleaning up the GUI in "+
				CCalendarUtils.millisTimeToDurationString(endTime-startTime));

		// After this, the builder no longer holds its shared listener.
		actionListener=null; // remove listener

		// The frame block removes the first registered window listener, clears and disposes the
		// frame, and nulls the field, so a second quit skips it.
		if (frame!=null) {
			frame.removeWindowListener(frame.getWindowListeners()[0]);
			frame.removeAll();
			frame.dispose();
			frame=null;
		}

	}

	//-----------------------------------------------------------------------------
	/* access methods */
	//-----------------------------------------------------------------------------

	public JPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Returns the current panel, which updateTreePanel replaces each time it runs.
	 */
	public CTreePanel getTreePanel() {
		return treePanel;
	}

	public CLauncherImpl getLauncher() {
		return launcher;
	}


	public void refreshTestDefectList(int testId) {
		// Does nothing unless the first bug-tracking database type is 1 or 2.
		if (AppSettings.bugTrackingDatabaseTypes[0]==1 || AppSettings.bugTrackingDatabaseTypes[0]==2) {
			// Needs a selected node whose user object is a TestNode; the defect query itself uses
			// the testId argument, so id 42 gives "test_id=42".
			TestNode target = (TestNode)treePanel.getTreeFactory().getSelectedNode().getUserObject();
			String taskTargetId = "test_id="+testId;
			String cRunId = ""+launcher.campaignSessionId;

			String testDefectsInCurrentSessionInfo = ServiceLocator.getReader().getTestDefectsInCurrentSession(
					0,
					taskTargetId, 
					cRunId); 

			// Each defect list is stored in a fresh one-element array; if parsing throws, the
			// element is left null.
			launcher.testDefectsInCurrentSessionHashtable = new Hashtable[1];
			try {
				launcher.testDefectsInCurrentSessionHashtable[0] = ErrorHandler2.parseHashtable(0, testDefectsInCurrentSessionInfo);
			} catch (Exception e) {
			}

			String testDefectsInOtherSessionsInfo = ServiceLocator.getReader().getTestDefectsInOtherSessions(
					0,
					taskTargetId, 
					cRunId); 

			launcher.testDefectsInOtherSessionsHashtable = new Hashtable[1];
			try {
				launcher.testDefectsInOtherSessionsHashtable[0] = ErrorHandler2.parseHashtable(0, testDefectsInOtherSessionsInfo);
			} catch (Exception e) {
			}

			// now we've refreshed the testDefectsHashtable so we only need to update the panels.
			updateTestPanel(target);
			// The test panel is rebuilt from the refreshed tables first, then the tree is rebuilt
			// and the same node is reselected by its unique id.
			updateTreePanel(target.getUniqueId());
		}
			
	}
	
	
}
