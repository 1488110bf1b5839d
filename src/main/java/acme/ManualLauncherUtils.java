/*
 * Builds the Swing pieces of a manual test-execution view. These are rows of result buttons whose
 * action commands encode an id and a chosen result, vertical lists of attachment, asset and defect
 * buttons, and framed section, procedure and result panels that stack those pieces under HTML
 * headings. Callers build the lists first and pass them to sectionPanel, procedurePanel or
 * sessionSummaryPanel, which add an attachmentPanel or assetPanel with its heading only when that
 * panel holds components. No click is handled here; every button forwards to the caller's
 * ActionListener, which must tell buttons apart by their command strings. Static sizes and the CSS
 * header are fixed from AppContext when the class loads, while per-call borders read
 * AppContext.scaleX again. parseStepsAndChecks separately turns test-case XML into parallel step
 * and check lists.
 */
package acme;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static factories and constants, with no instance state, so every call builds fresh
 * components that the caller owns and must add to a container itself. Loading the class runs the
 * static blocks below, which read AppContext and build a FormPanel. AppContext.scaleX,
 * AppContext.applicationConfigBackup and the form machinery must therefore be ready before any
 * member is first used.
 */
public class ManualLauncherUtils
implements
IConstantsResults
{

	/**
	 * Style header prepended to every HTML label in this class, so the div classes title, subtitle
	 * and subsubtitle resolve against the scaled CSS. It is computed once at class load; later
	 * changes to scaleX or the configured font size do not reach it.
	 */
	public static final String htmlHead = "<head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS_MANUAL_LAUNCHERS)+"</head>";

	/**
	 * Scaled spacing in pixels, truncated by the int cast; with scaleX 1.5, verticalGap is 24 and
	 * smallGap is 12. verticalGap separates stacked sections and is the bottom padding of framed
	 * panels.
	 */
	public static final int verticalGap    = (int)(16*AppContext.scaleX);
	public static final int smallGap       = (int)(8*AppContext.scaleX);
	
	/**
	 * The four sizes share one formula: the base of 128 times the icon loader's small scale times
	 * scaleX, truncated. For example, if smallScale were 0.25 and scaleX 1.5, each would be
	 * (int)48.0 = 48. Every icon button below uses buttonWidth by buttonHeight as its preferred
	 * size.
	 */
	public static final int buttonWidth     = (int)(AppContext.scaleX*ElementIconLoader.smallScale*128);
	public static final int buttonHeight    = (int)(AppContext.scaleX*ElementIconLoader.smallScale*128);
	public static final int cellWidth       = (int)(AppContext.scaleX*ElementIconLoader.smallScale*128);
	public static final int cellHeight      = (int)(AppContext.scaleX*ElementIconLoader.smallScale*128);
				
	/**
	 * Set once at class load by the static block below, from the preferred width of a real editor
	 * toolbar.
	 */
	public static final int fullFormWidth;
	static { 
		// Builds a one-item form holding an html item with id 123 in edit mode with condensed set
		// to false; the condensed flag is the only difference from the block that sets
		// condensedFormWidth.
		Document htmlEditorFormXml  = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form><formItem type=\"html\" id=\"123\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\" condensed=\"false\"><![CDATA[]]></formItem></form>");
		Node htmlEditorForm = htmlEditorFormXml.getFirstChild();
		FormPanel htmlFormPanel = new FormPanel(null,null,htmlEditorForm);
		// getItem(123) must match the id in the XML, and the cast holds only if FormPanel backs
		// this item with a PseudoHtmlEditor; a mismatch throws during class initialization and
		// makes the class unusable.
		PseudoHtmlEditor htmlEditor = (PseudoHtmlEditor)htmlFormPanel.getItem(123).getCore();
		// The toolbar's preferred width plus a fixed 40; a 560-pixel toolbar gives 600. The form
		// panel built for the measurement is not kept.
		fullFormWidth = (int)(htmlEditor.getToolbar().getComponent().getPreferredSize().getWidth())+40;
	}

	public static final int condensedFormWidth;
	static { 
		// Same measurement with condensed="true", giving the width for the condensed toolbar; this
		// value feeds formSizeSpec.
		Document htmlEditorFormXml  = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form><formItem type=\"html\" id=\"123\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\" condensed=\"true\"><![CDATA[]]></formItem></form>");
		Node htmlEditorForm = htmlEditorFormXml.getFirstChild();
		FormPanel htmlFormPanel = new FormPanel(null,null,htmlEditorForm);
		PseudoHtmlEditor htmlEditor = (PseudoHtmlEditor)htmlFormPanel.getItem(123).getCore();
		condensedFormWidth = (int)(htmlEditor.getToolbar().getComponent().getPreferredSize().getWidth())+40;
	}

	
	/**
	 * Three-part size string: condensedFormWidth twice, then 3000; a width of 600 gives
	 * "600:600:3000". It must stay below the static block that sets condensedFormWidth, since
	 * static initializers run in textual order and Java rejects a simple-name forward reference
	 * there.
	 */
	public static final String formSizeSpec = ""+condensedFormWidth+":"+condensedFormWidth+":"+3000;
	/**
	 * Evaluated left to right: 26 + ":" becomes the string "26:", so the result is "26:26:26" and
	 * not a numeric sum.
	 */
	public static final String iconSizeSpec = 26 + ":" + 26 + ":" + 26;
	
	/**
	 * Row of five transparent result icons sharing one listener, labelled by the
	 * reset-all-test-cases term. The listener can tell them apart only by fixed commands such as
	 * "_resetAllTestcaseToSuccess", which hold no id, so two such rows send identical commands.
	 */
	public static JPanel resetAllTestcaseButtons(ActionListener listener)
	{
		// buttons
		JButton successButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTSUCCESS"));
		// The action command is the contract with the listener, so renaming it breaks matching on
		// the receiving side. The three calls below stop the fill, border and focus ring from
		// painting, leaving only the icon visible.
		successButton.setActionCommand("_resetAllTestcaseToSuccess");
		successButton.setContentAreaFilled(false);
		successButton.setBorderPainted(false);
		successButton.setFocusPainted(false);
		successButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		successButton.setToolTipText(AppContext.localization.getTerm("label.Success"));
		successButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		successButton.addActionListener(listener);

		JButton failureButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTFAILURE"));
		failureButton.setActionCommand("_resetAllTestcaseToFailure");
		failureButton.setContentAreaFilled(false);
		failureButton.setBorderPainted(false);
		failureButton.setFocusPainted(false);
		failureButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		failureButton.setToolTipText(AppContext.localization.getTerm("label.Failure"));
		failureButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		failureButton.addActionListener(listener);

		JButton indefiniteButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE"));
		indefiniteButton.setActionCommand("_resetAllTestcaseToRelative");
		indefiniteButton.setContentAreaFilled(false);
		indefiniteButton.setBorderPainted(false);
		indefiniteButton.setFocusPainted(false);
		indefiniteButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		indefiniteButton.setToolTipText(AppContext.localization.getTerm("label.Indefinite"));
		indefiniteButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		indefiniteButton.addActionListener(listener);

		JButton notExecutableButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE"));
		notExecutableButton.setActionCommand("_resetAllTestcaseToNotExecutable");
		notExecutableButton.setContentAreaFilled(false);
		notExecutableButton.setBorderPainted(false);
		notExecutableButton.setFocusPainted(false);
		notExecutableButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutableButton.setToolTipText(AppContext.localization.getTerm("label.Not_executable"));
		notExecutableButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutableButton.addActionListener(listener);

		JButton notExecutedButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED"));
		notExecutedButton.setActionCommand("_resetAllTestcaseToNotExecuted");
		notExecutedButton.setContentAreaFilled(false);
		notExecutedButton.setBorderPainted(false);
		notExecutedButton.setFocusPainted(false);
		notExecutedButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutedButton.setToolTipText(AppContext.localization.getTerm("label.Not_executed"));
		notExecutedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutedButton.addActionListener(listener);

		// button panel
		JPanel buttonsPanel = new JPanel();
		// Children go in display order, which differs from the creation order above: not executed
		// comes before not executable. The default FlowLayout of a plain JPanel lays them out left
		// to right with its own gaps.
		buttonsPanel.add(new JLabel(AppContext.localization.getTerm("label.Reset_all_testcase_with_result")+": "));
		buttonsPanel.add(successButton);
		buttonsPanel.add(failureButton);
		buttonsPanel.add(indefiniteButton);
		buttonsPanel.add(notExecutedButton);
		buttonsPanel.add(notExecutableButton);
		buttonsPanel.setOpaque(false);

		// In WEST the row keeps its preferred width on the left; the glue in CENTER takes the
		// extra width instead of stretching the buttons.
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(buttonsPanel, BorderLayout.WEST);
		wrapperPanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);

		return wrapperPanel;
	}

	/**
	 * Same five-button row for a single step index. The index is prefixed to every command, so
	 * index 2 gives "2_resetAllStep_success" and rows for different steps send different commands.
	 */
	public static JPanel resetAllStepButtons(ActionListener listener, int stepIndex)
	{
		// buttons
		JButton successButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTSUCCESS"));
		successButton.setActionCommand(stepIndex+"_resetAllStep_success");
		successButton.setContentAreaFilled(false);
		successButton.setBorderPainted(false);
		successButton.setFocusPainted(false);
		successButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		successButton.setToolTipText(AppContext.localization.getTerm("label.Success"));
		successButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		successButton.addActionListener(listener);

		JButton failureButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTFAILURE"));
		failureButton.setActionCommand(stepIndex+"_resetAllStep_failure");
		failureButton.setContentAreaFilled(false);
		failureButton.setBorderPainted(false);
		failureButton.setFocusPainted(false);
		failureButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		failureButton.setToolTipText(AppContext.localization.getTerm("label.Failure"));
		failureButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		failureButton.addActionListener(listener);

		JButton indefiniteButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE"));
		indefiniteButton.setActionCommand(stepIndex+"_resetAllStep_indefinite");
		indefiniteButton.setContentAreaFilled(false);
		indefiniteButton.setBorderPainted(false);
		indefiniteButton.setFocusPainted(false);
		indefiniteButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		indefiniteButton.setToolTipText(AppContext.localization.getTerm("label.Indefinite"));
		indefiniteButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		indefiniteButton.addActionListener(listener);

		JButton notExecutableButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE"));
		notExecutableButton.setActionCommand(stepIndex+"_resetAllStep_notexecutable");
		notExecutableButton.setContentAreaFilled(false);
		notExecutableButton.setBorderPainted(false);
		notExecutableButton.setFocusPainted(false);
		notExecutableButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutableButton.setToolTipText(AppContext.localization.getTerm("label.Not_executable"));
		notExecutableButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutableButton.addActionListener(listener);

		JButton notExecutedButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED"));
		notExecutedButton.setActionCommand(stepIndex+"_resetAllStep_notexecuted");
		notExecutedButton.setContentAreaFilled(false);
		notExecutedButton.setBorderPainted(false);
		notExecutedButton.setFocusPainted(false);
		notExecutedButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutedButton.setToolTipText(AppContext.localization.getTerm("label.Not_executed"));
		notExecutedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutedButton.addActionListener(listener);

		// button panel
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(new JLabel(AppContext.localization.getTerm("label.Reset_all_step_with_result")+": "));
		buttonsPanel.add(successButton);
		buttonsPanel.add(failureButton);
		buttonsPanel.add(indefiniteButton);
		buttonsPanel.add(notExecutedButton);
		buttonsPanel.add(notExecutableButton);
		// Unlike the test-case row, both the inner panel and the wrapper here are transparent with
		// zero borders, so the row shows the background of whatever holds it.
		buttonsPanel.setOpaque(false);
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(buttonsPanel, BorderLayout.WEST);
		wrapperPanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		wrapperPanel.setOpaque(false);

		return wrapperPanel;
	}

	/**
	 * Per-item result row: five result buttons plus create-defect and link-defect buttons when the
	 * launcher flags allow them, laid out in one line with BoxLayout. Commands follow
	 * "<id>_<action>_<value>"; id 7 gives "7_result_failure" and "7_createbug_void". launcher must
	 * not be null because its flags are read directly.
	 */
	public static JPanel resultButtonPanel(int id, ActionListener listener, CLauncher launcher)
	{
		// buttons
		JButton successButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTSUCCESS"));
		successButton.setActionCommand(id + "_result_success");
		successButton.setContentAreaFilled(false);
		successButton.setBorderPainted(false);
		successButton.setFocusPainted(false);
		successButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		successButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.successful"));
		successButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		successButton.addActionListener(listener);

		JButton failureButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTFAILURE"));
		failureButton.setActionCommand(id + "_result_failure");
		failureButton.setContentAreaFilled(false);
		failureButton.setBorderPainted(false);
		failureButton.setFocusPainted(false);
		failureButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		failureButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.failed"));
		failureButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		failureButton.addActionListener(listener);

		JButton indefiniteButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE"));
		indefiniteButton.setActionCommand(id + "_result_indefinite");
		indefiniteButton.setContentAreaFilled(false);
		indefiniteButton.setBorderPainted(false);
		indefiniteButton.setFocusPainted(false);
		indefiniteButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		indefiniteButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.indefinite"));
		indefiniteButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		indefiniteButton.addActionListener(listener);

		JButton notExecutableButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE"));
		notExecutableButton.setActionCommand(id + "_result_notexecutable");
		notExecutableButton.setContentAreaFilled(false);
		notExecutableButton.setBorderPainted(false);
		notExecutableButton.setFocusPainted(false);
		notExecutableButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutableButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.not_executable"));
		notExecutableButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutableButton.addActionListener(listener);

		JButton notExecutedButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED"));
		notExecutedButton.setActionCommand(id + "_result_notexecuted");
		notExecutedButton.setContentAreaFilled(false);
		notExecutedButton.setBorderPainted(false);
		notExecutedButton.setFocusPainted(false);
		notExecutedButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutedButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.not_executed"));
		notExecutedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutedButton.addActionListener(listener);

		JButton createBugButton = null;
		// createBugButton stays null when creation is disabled; the add further down checks the
		// same flag, so the null is never added. linkBugButton pairs with its flag the same way.
		if (launcher.defectCreationEnabled) {
			createBugButton = new JButton(ElementIconLoader.getPreloadedIcon("CREATEBUGSBIGICON_FOCUS"));
			createBugButton.setActionCommand(id + "_createbug_void");
			createBugButton.setContentAreaFilled(false);
			createBugButton.setBorderPainted(false);
			createBugButton.setFocusPainted(false);
			createBugButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
			createBugButton.setToolTipText(AppContext.localization.getTerm("tooltip.create_bugs"));
			createBugButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			createBugButton.addActionListener(listener);
		}

		JButton linkBugButton = null;
		if (launcher.defectLinkingEnabled) {
			linkBugButton = new JButton(ElementIconLoader.getPreloadedIcon("LINKTOBUGSBIGICON_FOCUS"));
			linkBugButton.setActionCommand(id + "_linkbug_void");
			linkBugButton.setContentAreaFilled(false);
			linkBugButton.setBorderPainted(false);
			linkBugButton.setFocusPainted(false);
			linkBugButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
			linkBugButton.setToolTipText(AppContext.localization.getTerm("tooltip.link_to_bugs"));
			linkBugButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			linkBugButton.addActionListener(listener);
		}
		
		// button panel
		JPanel buttonPanel = new JPanel();
		// LINE_AXIS keeps the buttons in one row at any width. The fixed 2-pixel empty border
		// gives a small margin, and LEFT_ALIGNMENT lines the row up with other left-aligned
		// children in a vertical BoxLayout.
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.LINE_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setOpaque(false);
		buttonPanel.add(successButton);
		// Fixed gaps of 8 units with zero height, built by CDimension from scaleX, go between the
		// result buttons.
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,8,0)));
		buttonPanel.add(failureButton);
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,8,0)));
		buttonPanel.add(indefiniteButton);
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,8,0)));
		buttonPanel.add(notExecutedButton);
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,8,0)));
		buttonPanel.add(notExecutableButton);
		// A wider 20-unit gap separates the result buttons from the defect buttons when either is
		// shown; otherwise the usual 8-unit gap follows. With creation on and linking off the tail
		// reads: notExecutable, 20, createBug, 8, glue.
		if (launcher.defectCreationEnabled || launcher.defectLinkingEnabled) {
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,20,0)));
		} else {
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,8,0)));
		}
		if (launcher.defectCreationEnabled) {
			buttonPanel.add(createBugButton);
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,8,0)));
		}
		if (launcher.defectLinkingEnabled) {
			buttonPanel.add(linkBugButton);
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,8,0)));
		}
		// Trailing glue absorbs extra width, so the buttons keep their preferred sizes and stay on
		// the left.
		buttonPanel.add(Box.createHorizontalGlue());

		return buttonPanel;
	}

	/**
	 * Variant for nested items whose commands carry both ids joined by a hyphen: parentId 3 and id
	 * 7 give "3-7_result_success" and "3-7_linkbug_void". The layout matches resultButtonPanel,
	 * but with gaps of 6 units between buttons and 14 before the defect buttons.
	 */
	public static JPanel resultButtonPanelWithIds(int parentId, int id, ActionListener listener, CLauncher launcher)
	{
		// buttons
		JButton successButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTSUCCESS"));
		successButton.setActionCommand(parentId+"-" + id + "_result_success");
		successButton.setContentAreaFilled(false);
		successButton.setBorderPainted(false);
		successButton.setFocusPainted(false);
		successButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		successButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.successful"));
		successButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		successButton.addActionListener(listener);

		JButton failureButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTFAILURE"));
		failureButton.setActionCommand(parentId+"-" + id + "_result_failure");
		failureButton.setContentAreaFilled(false);
		failureButton.setBorderPainted(false);
		failureButton.setFocusPainted(false);
		failureButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		failureButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.failed"));
		failureButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		failureButton.addActionListener(listener);

		JButton indefiniteButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE"));
		indefiniteButton.setActionCommand(parentId+"-" + id + "_result_indefinite");
		indefiniteButton.setContentAreaFilled(false);
		indefiniteButton.setBorderPainted(false);
		indefiniteButton.setFocusPainted(false);
		indefiniteButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		indefiniteButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.indefinite"));
		indefiniteButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		indefiniteButton.addActionListener(listener);

		JButton notExecutableButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE"));
		notExecutableButton.setActionCommand(parentId+"-" + id + "_result_notexecutable");
		notExecutableButton.setContentAreaFilled(false);
		notExecutableButton.setBorderPainted(false);
		notExecutableButton.setFocusPainted(false);
		notExecutableButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutableButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.not_executable"));
		notExecutableButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutableButton.addActionListener(listener);

		JButton notExecutedButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED"));
		notExecutedButton.setActionCommand(parentId+"-" + id + "_result_notexecuted");
		notExecutedButton.setContentAreaFilled(false);
		notExecutedButton.setBorderPainted(false);
		notExecutedButton.setFocusPainted(false);
		notExecutedButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		notExecutedButton.setToolTipText(AppContext.localization.getTerm("label.Set_as","label.not_executed"));
		notExecutedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutedButton.addActionListener(listener);

		JButton createBugButton = null;
		if (launcher.defectCreationEnabled) {
			createBugButton = new JButton(ElementIconLoader.getPreloadedIcon("CREATEBUGSBIGICON_FOCUS"));
			createBugButton.setActionCommand(parentId+"-" + id + "_createbug_void");
			createBugButton.setContentAreaFilled(false);
			createBugButton.setBorderPainted(false);
			createBugButton.setFocusPainted(false);
			createBugButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
			createBugButton.setToolTipText(AppContext.localization.getTerm("tooltip.create_bugs"));
			createBugButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			createBugButton.addActionListener(listener);
		}

		JButton linkBugButton = null;
		if (launcher.defectLinkingEnabled) {
			linkBugButton = new JButton(ElementIconLoader.getPreloadedIcon("LINKTOBUGSBIGICON_FOCUS"));
			linkBugButton.setActionCommand(parentId+"-" + id + "_linkbug_void");
			linkBugButton.setContentAreaFilled(false);
			linkBugButton.setBorderPainted(false);
			linkBugButton.setFocusPainted(false);
			linkBugButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
			linkBugButton.setToolTipText(AppContext.localization.getTerm("tooltip.link_to_bugs"));
			linkBugButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			linkBugButton.addActionListener(listener);
		}
		
		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.LINE_AXIS));
		// Margin of 2 units scaled by scaleX on each side, so scaleX 2 gives 4 pixels, unlike the
		// fixed 2 pixels in resultButtonPanel.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder((int)(2*AppContext.scaleX),(int)(2*AppContext.scaleX),(int)(2*AppContext.scaleX),(int)(2*AppContext.scaleX)));
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setOpaque(false);

		buttonPanel.add(successButton);
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,6,0)));

		buttonPanel.add(failureButton);
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,6,0)));

		buttonPanel.add(indefiniteButton);
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,6,0)));

		buttonPanel.add(notExecutedButton);
		buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,6,0)));

		buttonPanel.add(notExecutableButton);
		// Gap of 14 before the defect buttons when either flag is set; otherwise the usual 6.
		if (launcher.defectCreationEnabled || launcher.defectLinkingEnabled) {
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,14,0)));
		} else {
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,6,0)));
		}

		if (launcher.defectCreationEnabled) {
			buttonPanel.add(createBugButton);
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,6,0)));
		}
		if (launcher.defectLinkingEnabled) {
			buttonPanel.add(linkBugButton);
			buttonPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX,6,0)));
		}

		// A 1-by-1 minimum lets a BoxLayout parent shrink this row below the buttons' total width,
		// instead of holding it at full size.
		buttonPanel.setMinimumSize(new CDimension(AppContext.scaleX,1,1));
		buttonPanel.add(Box.createHorizontalGlue());

		return buttonPanel;
	}

	/**
	 * Single-button row for uploading an attachment to item id, with the command
	 * "<id>_upload_testcasemessageattachment", so id 5 gives "5_upload_testcasemessageattachment".
	 * Margin and shrink behaviour match resultButtonPanelWithIds.
	 */
	public static JPanel attachmentUploadPanel(int id, ActionListener listener, CLauncher launcher)
	{
		// attachment button
		JButton uploadButton = new JButton(ElementIconLoader.getPreloadedIcon("CREATEATTACHMENTBIGICON_FOCUS"));
		uploadButton.setActionCommand(id+"_upload_testcasemessageattachment");
		uploadButton.setContentAreaFilled(false);
		uploadButton.setBorderPainted(false);
		uploadButton.setFocusPainted(false);
		uploadButton.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		uploadButton.setToolTipText(AppContext.localization.getTerm("tooltip.item._create", "element.attachment"));
		uploadButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		uploadButton.addActionListener(listener);

		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.LINE_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder((int)(2*AppContext.scaleX),(int)(2*AppContext.scaleX),(int)(2*AppContext.scaleX),(int)(2*AppContext.scaleX)));
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setOpaque(false);

		buttonPanel.add(uploadButton);
		buttonPanel.setMinimumSize(new CDimension(AppContext.scaleX,1,1));
		buttonPanel.add(Box.createHorizontalGlue());

		return buttonPanel;
	}

	/**
	 * Vertical list with one text-and-icon button per attachment. Each button shows "[AT_<id>]
	 * <name>" and sends linkPrefix followed by the id, so prefix P and id 12 send "P12". A null or
	 * empty list returns an empty panel, which the section, procedure and summary panels skip,
	 * heading included, when it is passed as their attachmentPanel.
	 */
	public static JPanel attachmentButtonPanel(Vector list, String linkPrefix, ActionListener listener)
	{
		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.PAGE_AXIS));
		buttonPanel.setOpaque(false);

		if (list != null && list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				// Every element must be a CIdAndNameDescriptor; any other type fails the cast here
				// with a ClassCastException.
				int attachmentId = ((CIdAndNameDescriptor)list.get(i)).id;
				String attachmentName = ((CIdAndNameDescriptor)list.get(i)).name;
				JButton button = new JButton("[AT_"+attachmentId+"] " + attachmentName, ElementIconLoader.getPreloadedIcon("ATTACHMENT"));
				button.setAlignmentX(Component.LEFT_ALIGNMENT);
				// The left padding of 5 is one more than the other sides, and all are scaled; with
				// scaleX 2 the top, left, bottom and right insets are 8, 10, 8, 8.
				button.setBorder(BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX),(int)(5*AppContext.scaleX),(int)(4*AppContext.scaleX),(int)(4*AppContext.scaleX)));
				button.setContentAreaFilled(false);
				button.setBorderPainted(false);
				button.setFocusPainted(false);
				button.setActionCommand(linkPrefix+attachmentId);
				button.setToolTipText(AppContext.localization.getTerm("tooltip.item._open","label.the_attachments"));
				button.setCursor(new Cursor(Cursor.HAND_CURSOR));
				button.addActionListener(listener);
				buttonPanel.add(button);
			}
		}

		return buttonPanel;
	}

	/**
	 * Same vertical attachment list as attachmentButtonPanel; the command is prefix2 followed by
	 * the attachment id, so prefix2 P and id 12 send "P12".
	 */
	public static JPanel attachmentButtonPanelWithPrefix(Vector list, String prefix1, String prefix2, ActionListener listener)
	{
		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.PAGE_AXIS));
		buttonPanel.setOpaque(false);

		if (list != null && list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				int attachmentId = ((CIdAndNameDescriptor)list.get(i)).id;
				String attachmentName = ((CIdAndNameDescriptor)list.get(i)).name;
				JButton button = new JButton("[AT_"+attachmentId+"] " + attachmentName, ElementIconLoader.getPreloadedIcon("ATTACHMENT"));
				button.setAlignmentX(Component.LEFT_ALIGNMENT);
				button.setBorder(BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX),(int)(5*AppContext.scaleX),(int)(4*AppContext.scaleX),(int)(4*AppContext.scaleX)));
				button.setContentAreaFilled(false);
				button.setBorderPainted(false);
				button.setFocusPainted(false);
				button.setActionCommand(prefix2+attachmentId);
				button.setToolTipText(AppContext.localization.getTerm("tooltip.item._open","label.the_attachments"));
				button.setCursor(new Cursor(Cursor.HAND_CURSOR));
				button.addActionListener(listener);
				buttonPanel.add(button);
			}
		}

		return buttonPanel;
	}

	/**
	 * Vertical list of asset buttons labelled "[A_<id>] <name>" with the asset icon; the command
	 * is linkPrefix plus the id, and the tooltip offers editing. Null or empty input gives an
	 * empty panel, which the section and summary panels skip when it is passed as assetPanel.
	 */
	public static JPanel assetButtonPanel(Vector list, String linkPrefix, ActionListener listener)
	{
		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.PAGE_AXIS));
		buttonPanel.setOpaque(false);

		if (list != null && list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				int assetId = ((CIdAndNameDescriptor)list.get(i)).id;
				String assetName = ((CIdAndNameDescriptor)list.get(i)).name;
				JButton button = new JButton("[A_"+assetId+"] " + assetName, ElementIconLoader.getPreloadedIcon("ASSET"));
				button.setAlignmentX(Component.LEFT_ALIGNMENT);
				button.setBorder(BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX),(int)(5*AppContext.scaleX),(int)(4*AppContext.scaleX),(int)(4*AppContext.scaleX)));
				button.setContentAreaFilled(false);
				button.setBorderPainted(false);
				button.setFocusPainted(false);
				button.setActionCommand(linkPrefix+assetId);
				button.setToolTipText(AppContext.localization.getTerm("tooltip.item._edit","element.the_asset"));
				button.setCursor(new Cursor(Cursor.HAND_CURSOR));
				button.addActionListener(listener);
				buttonPanel.add(button);
			}
		}

		return buttonPanel;
	}

	/**
	 * Grid of defect rows for a list of CDefectDescriptor items. GridBagLayout is required because
	 * addDefectButtons places components with GridBagConstraints, which other layouts do not
	 * honour. A null or empty list leaves the panel empty.
	 */
	public static JPanel defectButtonPanel(Vector list, String linkPrefix, ActionListener listener)
	{
		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.setOpaque(false);

		// populate button panel
		if (list != null && list.size() > 0) {
			addDefectButtons(list, linkPrefix, listener, buttonPanel);
		}

		// return button panel
		return buttonPanel;
	}

	/**
	 * Adds one grid row per defect to buttonPanel: a labelled button, a severity icon, a priority
	 * icon and a glue cell. Rows take gridy 0 to size-1, so buttonPanel should use GridBagLayout
	 * and hold no earlier rows, or the new rows share cells with the old ones. list must not be
	 * null here, unlike in defectButtonPanel.
	 */
	public static void addDefectButtons(Vector list, String linkPrefix, ActionListener listener, JPanel buttonPanel ) {
		int col = 0;

		// One constraints object serves every cell; GridBagLayout copies the constraints at each
		// add, so later changes to c do not move components already placed. FIRST_LINE_START pins
		// each cell's content to its top-left corner.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		for (int i=0; i<list.size(); i++) {
			// fetch some data
			int defectId = ((CDefectDescriptor)list.get(i)).id;
			// Key and name come straight from the descriptor; a null name fails at the length
			// check below with a NullPointerException.
			String defectKey = ((CDefectDescriptor)list.get(i)).key;
			String defectName = ((CDefectDescriptor)list.get(i)).name;
			short status = ((CDefectDescriptor)list.get(i)).status;
			short severity = ((CDefectDescriptor)list.get(i)).severity;
			short priority = ((CDefectDescriptor)list.get(i)).priority;

			// clip long name
			if (defectName.length() > 80) {
				// Names longer than 80 characters become CTextUtils.left(name, 77) followed by
				// "...", which reserves the 3 characters of the ellipsis inside the 80 limit. A
				// name of exactly 80 characters is left as it is.
				defectName = CTextUtils.left(defectName, 80-3) + "...";
			}

			// prefix with key or id, depending on the first selected column
			switch (AppSettings.bugTrackingDatabaseTypes[0]) {
			// The first configured bug-tracking type alone decides the prefix. Types 3 to 15 show
			// the defect key as "[KEY] name", types 1 and 2 show the internal id as "[D_<id>]
			// name", and any other value leaves the name without a prefix. For id 42 under type 1
			// the text becomes "[D_42] " followed by the name.
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				defectName = "["+defectKey+"] " + defectName;
				break;
			case 1:
			case 2:
				defectName = "[D_"+defectId+"] " + defectName;
				break;
			}

			// create button (and pick icon)
			JButton button = new JButton();

			// The status picks the icon: 20 assigned, 30 acknowledged, 40 resolved, 50 closed, -1
			// the plain defect icon, and every other value, 0 included, the new-status icon.
			switch (status) {
			case 20:
				button = new JButton(defectName, ElementIconLoader.getPreloadedIcon("DEFECT_STATUS_ASSIGNED"));
				break;
			case 40:
				button = new JButton(defectName, ElementIconLoader.getPreloadedIcon("DEFECT_STATUS_RESOLVED"));
				break;
			case 50:
				button = new JButton(defectName, ElementIconLoader.getPreloadedIcon("DEFECT_STATUS_CLOSED"));
				break;
			case 30:
				button = new JButton(defectName, ElementIconLoader.getPreloadedIcon("DEFECT_STATUS_ACKNOWLEDGED"));
				break;
			case -1:
				button = new JButton(defectName, ElementIconLoader.getPreloadedIcon("DEFECT"));
				break;
			default:
				button = new JButton(defectName, ElementIconLoader.getPreloadedIcon("DEFECT_STATUS_NEW"));
			}

			// configure button
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setBorder(BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX),(int)(5*AppContext.scaleX),(int)(4*AppContext.scaleX),(int)(4*AppContext.scaleX)));
			button.setContentAreaFilled(false);
			button.setBorderPainted(false);
			button.setFocusPainted(false);
			// The command is linkPrefix plus the internal id even when the label shows the key, so
			// the listener receives the numeric id for every defect.
			button.setActionCommand(linkPrefix+defectId);
			button.setToolTipText(AppContext.localization.getTerm("tooltip.item._edit","element.the_defect"));
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			button.addActionListener(listener);

			// icons
			JLabel severityLabel = new JLabel();
			// Severity and priority labels get the same fixed 22-by-18 preferred size through
			// CDimension and scaleX, so these two columns keep a constant width from row to row.
			severityLabel.setPreferredSize(new CDimension(AppContext.scaleX,22,18));
			ElementIconLoader.setSeverityIcon(severityLabel, severity);

			// icons
			JLabel priorityLabel = new JLabel();
			priorityLabel.setPreferredSize(new CDimension(AppContext.scaleX,22,18));
			ElementIconLoader.setPriorityIcon(priorityLabel, priority);

			// add to panel
			c.gridy = i; 					
			// Column indexes start from col, which stays 0, so each row fills columns 0 to 3:
			// button, severity, priority, then glue. weightx 0 keeps the first three cells at
			// their preferred widths.
			c.gridx = col; 
			c.weightx = 0;
			buttonPanel.add(button, c);

			c.gridx++;
			buttonPanel.add(severityLabel, c);					
			c.gridx++;					
			buttonPanel.add(priorityLabel, c);					
			c.gridx++;
			// Only the glue cell gets weightx 1, so it takes all extra row width and keeps the
			// content cells on the left. Because c is reused, the next row sets weightx back to 0
			// before adding its button.
			c.weightx = 1;
			buttonPanel.add(Box.createHorizontalGlue(),c);						
		}
	}

	/**
	 * Appends attachment buttons to an existing panel instead of building a new one. The label
	 * reads "[AT_<id>] <name>" and the command is linkPrefixId plus the id. The panel's own layout
	 * decides placement, and a null or empty list adds nothing.
	 */
	public static void addAttachmentButtons(JPanel panel, Vector list, String linkPrefixKey, String linkPrefixId , ActionListener listener )
	{
		if (list != null && list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				int attachmentId = ((CIdAndNameDescriptor)list.get(i)).id;
				String attachmentName = ((CIdAndNameDescriptor)list.get(i)).name;
				JButton button = new JButton("[AT_"+attachmentId+"] " + attachmentName, ElementIconLoader.getPreloadedIcon("ATTACHMENT"));
				button.setAlignmentX(Component.LEFT_ALIGNMENT);
				button.setBorder(BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX),(int)(5*AppContext.scaleX),(int)(4*AppContext.scaleX),(int)(4*AppContext.scaleX)));
				button.setContentAreaFilled(false);
				button.setBorderPainted(false);
				button.setFocusPainted(false);
				button.setActionCommand(linkPrefixId+attachmentId);
				button.setToolTipText(AppContext.localization.getTerm("tooltip.item._open","label.the_attachments"));
				button.setCursor(new Cursor(Cursor.HAND_CURSOR));
				button.addActionListener(listener);
				panel.add(button);
			}
		}
	}

	/**
	 * Styles the label and returns the same object, so calls can be chained: centred text, big
	 * plain font, a scaled 1-unit bottom line in the table grid colour, and the table header
	 * background. The background paints only if the label is opaque, which a JLabel is not by
	 * default.
	 */
	public static JLabel styleTitleLabel(JLabel label)
	{
		label.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		label.setBorder(BorderFactory.createMatteBorder(0, 0, (int)(1*AppContext.scaleX), 0, UIManager.getColor("Table.gridColor")));
		label.setBackground(UIManager.getColor("TableHeader.background"));
		return label;
	}

	/**
	 * Applies the same settings as styleTitleLabel and returns the label it was given.
	 */
	public static JLabel styleSubtitleLabel(JLabel label)
	{
		label.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		label.setBorder(BorderFactory.createMatteBorder(0, 0, (int)(1*AppContext.scaleX), 0, UIManager.getColor("Table.gridColor")));
		label.setBackground(UIManager.getColor("TableHeader.background"));
		return label;
	}

	/**
	 * Summary block for a session: a localized sentence filled with username and worker, then
	 * attachment and asset columns side by side. Either column panel may be null or empty, and its
	 * heading and content are then skipped. Its empty column panel is still placed, so the 40-unit
	 * gap remains.
	 */
	public static JPanel sessionSummaryPanel(String username, String worker, JPanel attachmentPanel, JPanel assetPanel)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);

		// special panel for left alignment of label/description
		JLabel textLabel = new JLabel("<html>" + htmlHead +AppContext.localization.getTerm("label.This_session_operated_and_executed", username, worker) + "</html>");
		// An alignmentX of 0 is LEFT_ALIGNMENT. Wrapping the label in a BorderLayout WEST panel
		// keeps it at its preferred width on the left inside the vertical box.
		textLabel.setAlignmentX(0);
		JPanel labelPanel = new JPanel(new BorderLayout());
		labelPanel.add(textLabel, BorderLayout.WEST);
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0,0,(int)(10*AppContext.scaleX),0));
		labelPanel.setOpaque(false);
		panel.add(labelPanel);

		// attachment
		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel,BoxLayout.PAGE_AXIS));
		tempPanel.setAlignmentX(0);
		tempPanel.setAlignmentY(0);
		tempPanel.setOpaque(false);
		// The heading and list are added only when the caller's panel has children. Adding the
		// list here moves it, since a Swing component belongs to one parent at a time.
		if (attachmentPanel != null && attachmentPanel.getComponentCount() > 0) {
			JLabel aLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subsubtitle\">"+AppContext.localization.getTerm("label.Attachments")+"</div></body></html>");
			aLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			tempPanel.add(aLabel);
			tempPanel.add(attachmentPanel);
		}

		// assets
		JPanel tempPanel2 = new JPanel();
		tempPanel2.setLayout(new BoxLayout(tempPanel2,BoxLayout.PAGE_AXIS));
		tempPanel2.setAlignmentX(0);
		tempPanel2.setAlignmentY(0);
		tempPanel2.setOpaque(false);
		if (assetPanel != null && assetPanel.getComponentCount() > 0) {
			JLabel aLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subsubtitle\">"+AppContext.localization.getTerm("element.Assets")+"</div></body></html>");
			aLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			tempPanel2.add(aLabel);
			tempPanel2.add(assetPanel);
		}

		// attachment panel
		JPanel tempPanel3 = new JPanel();
		tempPanel3.setLayout(new BoxLayout(tempPanel3,BoxLayout.LINE_AXIS));
		tempPanel3.setAlignmentX(0);
		tempPanel3.setOpaque(false);
		tempPanel3.add(tempPanel);
		// A strut of 40 scaled pixels separates the attachment column from the asset column; with
		// scaleX 1.25 it is 50.
		tempPanel3.add(Box.createHorizontalStrut((int)(40*AppContext.scaleX)));
		tempPanel3.add(tempPanel2);

		// special panel for left alignment of attachment panel
		JPanel tempPanel4 = new JPanel(new BorderLayout());
		tempPanel4.add(tempPanel3, BorderLayout.WEST);
		tempPanel4.setOpaque(false);
		panel.add(tempPanel4);

		return panel;
	}

	/**
	 * Framed section block, from top to bottom: title, prerequisites, scope, optional attachments
	 * and assets, then the next and previous section panels with their border labels.
	 * prerequisites and scope must not be null because they are aligned and added without a check.
	 * nextBorder and previousBorder must not be null whenever their section panels are given. The
	 * caller's editors and panels are reparented into this block.
	 */
	public static JPanel sectionPanel(
			String title, 
			JEditorPane prerequisites, 
			JEditorPane scope, 
			JPanel attachmentPanel,
			JPanel assetPanel,
			JPanel previousSectionPanel,
			JPanel nextSectionPanel,
			JLabel previousBorder,
			JLabel nextBorder,
			boolean hasBorder)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);

		// title
		JLabel titleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"title\">" + CTextUtils.escapeAttributeString(title) + "</div></body></html>");
		// The title is escaped before it goes into the HTML label, so markup characters print as
		// text; the tooltip gets the raw title.
		titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
		titleLabel.setToolTipText(title); // set tooltip as it may be very long
		titleLabel.setOpaque(false);
		panel.add(titleLabel);

		// vertical spacer
		panel.add(Box.createVerticalStrut(verticalGap));

		// prerequisites
		JLabel prerequisitesTitleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Prerequisites"))+"</div></body></html>");
		prerequisitesTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
		prerequisitesTitleLabel.setOpaque(false);
		panel.add(prerequisitesTitleLabel);
		// Left alignment matches the headings; in a PAGE_AXIS BoxLayout, children with different
		// alignmentX values are offset from each other.
		prerequisites.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(prerequisites);

		// vertical spacer
		panel.add(Box.createVerticalStrut(verticalGap));

		// scope
		JLabel scopeTitleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Scope"))+"</div></body></html>");
		scopeTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
		scopeTitleLabel.setOpaque(false);
		panel.add(scopeTitleLabel);
		scope.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(scope);

		// vertical spacer
		panel.add(Box.createVerticalStrut(verticalGap));

		// attachment
		if (attachmentPanel != null && attachmentPanel.getComponentCount() > 0) {
			JLabel aLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Attachments"))+"</div></body></html>");
			aLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			aLabel.setOpaque(false);
			panel.add(aLabel);
			panel.add(attachmentPanel);

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// assets
		if (assetPanel != null && assetPanel.getComponentCount() > 0) {
			JLabel aLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("element.Assets"))+"</div></body></html>");
			aLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			aLabel.setOpaque(false);
			panel.add(aLabel);
			panel.add(assetPanel);

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// add next border
		if (nextSectionPanel != null) {
			// Whenever a next panel is given, its border label is added before it but hidden while
			// the panel has no children. The layout order stays fixed and an empty neighbour shows
			// no line.
			if (nextSectionPanel.getComponentCount() == 0) {
				nextBorder.setVisible(false);
			} else {
				nextBorder.setVisible(true);
			}
			panel.add(nextBorder);
			panel.add(nextSectionPanel);

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// add previous border
		if (previousSectionPanel != null) {
			if (previousSectionPanel.getComponentCount() == 0) {
				previousBorder.setVisible(false);
			} else {
				previousBorder.setVisible(true);
			}
			panel.add(previousBorder);
			panel.add(previousSectionPanel);

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// wrapping panel to add border/padding (if any)
		JPanel wrapper = new JPanel(new BorderLayout());
		// The content sits at NORTH, so extra height stays below it and does not stretch the
		// column; the wrapper's background is white.
		wrapper.setBackground(IConstantsStyle.COLOR_WHITE);
		wrapper.add(panel, BorderLayout.NORTH);
		// With hasBorder, a thick 4-unit grid-coloured line below plus padding whose bottom equals
		// verticalGap becomes the inner border. applyFramedBorder then wraps it in the 1-unit
		// bottom-and-right frame. Without hasBorder the wrapper keeps its default border.
		if (hasBorder) {
			applyFramedBorder(wrapper, BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, (int)(4*AppContext.scaleX), 0, UIManager.getColor("Table.gridColor")),
					BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX), (int)(4*AppContext.scaleX), verticalGap, (int)(4*AppContext.scaleX))));
		}

		return wrapper;
	}

	/**
	 * Block for one procedure: title, optional description, and an optional report view with
	 * optional panels above and below it. After these come attachments, results with comments, and
	 * session attachments, all on a wrapper tinted by status. The caller's panels are reparented
	 * into this block.
	 */
	public static JPanel procedurePanel(
			String title, 
			JEditorPane description, 
			ReportView reportView, 
			JPanel attachmentPanel, 
			JPanel linkedAttachmentPanel,
			JPanel linkedAttachmentPanel2,
			JPanel resultPanel,
			FormPanel formPanel,
			int id,
			ActionListener listener, 
			short status,
			JPanel fileDrop,
			JPanel javascriptPanel)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);

		// title
		JLabel titleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"title\">" + CTextUtils.escapeAttributeString(title) + "</div></body></html>");
		titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
		titleLabel.setToolTipText(title); // set tooltip as it may be very long
		titleLabel.setOpaque(false);
		panel.add(titleLabel);

		// vertical spacer
		panel.add(Box.createVerticalStrut(verticalGap));

		// description
		JLabel descriptionTitleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Description"))+"</div></body></html>");
		descriptionTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
		descriptionTitleLabel.setOpaque(false);
		// The description heading is always built but added only with a description, so a null
		// description leaves neither heading nor gap.
		if (description != null) {
			panel.add(descriptionTitleLabel);
			description.setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.add(description);

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// report view
		if (reportView != null) {
			// procedure (report view)
			JLabel procedureTitleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Procedure"))+"</div></body></html>");
			procedureTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			procedureTitleLabel.setOpaque(false);
			panel.add(procedureTitleLabel);

			// panel above the report
			if(fileDrop!=null) {
				// fileDrop sits between the Procedure heading and the report, and javascriptPanel
				// sits right after the report; both are placed only when a report view exists.
				fileDrop.setAlignmentX(Component.LEFT_ALIGNMENT);
				panel.add(fileDrop);
			}

			// report
			reportView.getPanel().setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.add(reportView.getPanel());

			// panel below the report
			if(javascriptPanel!=null) {
				javascriptPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
				panel.add(javascriptPanel);
			}

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// attachment
		if (attachmentPanel != null && attachmentPanel.getComponentCount() > 0) {
			JLabel aLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Attachments"))+"</div></body></html>");
			aLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			aLabel.setOpaque(false);
			panel.add(aLabel);
			panel.add(attachmentPanel);

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// results
		if (resultPanel != null && formPanel != null) {
			// results
			JLabel resultsTitleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Results"))+"</div></body></html>");
			// Results and Comments appear only when both resultPanel and formPanel are given; with
			// only one of them, neither section is shown.
			resultsTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			resultsTitleLabel.setOpaque(false);
			panel.add(resultsTitleLabel);
			resultPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.add(resultPanel);

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));

			// comment
			JLabel commentTitleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Comments"))+"</div></body></html>");
			commentTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			commentTitleLabel.setOpaque(false);
			panel.add(commentTitleLabel);
			// The form's root panel is reparented into this block and leaves any container that
			// held it before.
			formPanel.getRootPanel().setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.add(formPanel.getRootPanel());

			// vertical spacer
			panel.add(Box.createVerticalStrut(verticalGap));
		}

		// attachment from the current session - attachment + linked attachments
		if (linkedAttachmentPanel != null) {
			// The child-count check used for attachmentPanel does not apply here, so an empty
			// linkedAttachmentPanel still shows its heading. The second panel and the trailing gap
			// are added only when linkedAttachmentPanel2 is given.
			JLabel linkedAttachmentTitleLabel = new JLabel("<html>" + htmlHead + "<body><div class=\"subtitle\">"+CTextUtils.escapeAttributeString(AppContext.localization.getTerm("label.Attachments_in_this_session"))+"</div></body></html>");
			linkedAttachmentTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // set alignments;
			linkedAttachmentTitleLabel.setOpaque(false);
			panel.add(linkedAttachmentTitleLabel);
			panel.add(linkedAttachmentPanel);

			// second attachment panel from the session
			if(linkedAttachmentPanel2!=null) {
				panel.add(linkedAttachmentPanel2);
				// vertical spacer
				panel.add(Box.createVerticalStrut(verticalGap));
			}
		}

		// wrapping panel to add background color
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.NORTH);
		// With a report view, its status, count and detail labels are tinted too, each only if the
		// view returns it. Status 1 to 4 map to the success, failure, indefinite and
		// not-executable colours. Any other value gives the wrapper the not-executed colour but
		// resets the labels to the table header background.
		if (reportView != null) {
			JLabel statusLabel = reportView.getStatusLabel();
			JLabel countLabel = reportView.getCountLabel();
			JLabel detailLabel = reportView.getDetailLabel();
			switch (status) {
			case 1:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_SUCCESS_BG);
				if (statusLabel != null) statusLabel.setBackground(IConstantsStyle.COLOR_RESULT_SUCCESS_BG);
				if (countLabel != null) countLabel.setBackground(IConstantsStyle.COLOR_RESULT_SUCCESS_BG);
				if (detailLabel != null) detailLabel.setBackground(IConstantsStyle.COLOR_RESULT_SUCCESS_BG);
				break;
			case 2:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_FAILURE_BG);
				if (statusLabel != null) statusLabel.setBackground(IConstantsStyle.COLOR_RESULT_FAILURE_BG);
				if (countLabel != null) countLabel.setBackground(IConstantsStyle.COLOR_RESULT_FAILURE_BG);
				if (detailLabel != null) detailLabel.setBackground(IConstantsStyle.COLOR_RESULT_FAILURE_BG);
				break;
			case 3:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_INDEFINITE_BG);
				if (statusLabel != null) statusLabel.setBackground(IConstantsStyle.COLOR_RESULT_INDEFINITE_BG);
				if (countLabel != null) countLabel.setBackground(IConstantsStyle.COLOR_RESULT_INDEFINITE_BG);
				if (detailLabel != null) detailLabel.setBackground(IConstantsStyle.COLOR_RESULT_INDEFINITE_BG);
				break;
			case 4:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_BG);
				if (statusLabel != null) statusLabel.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_BG);
				if (countLabel != null) countLabel.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_BG);
				if (detailLabel != null) detailLabel.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_BG);
				break;
			default:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_BG);
				if (statusLabel != null) statusLabel.setBackground(UIManager.getColor("TableHeader.background"));
				if (countLabel != null) countLabel.setBackground(UIManager.getColor("TableHeader.background"));
				if (detailLabel != null) detailLabel.setBackground(UIManager.getColor("TableHeader.background"));
			}			
		}
		else {
			// Without a report view only the wrapper is tinted, with the same mapping for 1 to 4
			// and the not-executed colour for everything else. Status 8, which resultColor maps to
			// the info colour, falls to not-executed here.
			switch (status) {
			case 1:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_SUCCESS_BG);
				break;
			case 2:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_FAILURE_BG);
				break;
			case 3:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_INDEFINITE_BG);
				break;
			case 4:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_BG);
				break;
			default:
				wrapper.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_BG);
			}			
		}
		// Padding of 4 scaled units on three sides and verticalGap at the bottom, inside the
		// 1-unit bottom-and-right frame; with scaleX 1.5 the top, left, bottom and right are 6, 6,
		// 24, 6.
		applyFramedBorder(wrapper, BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX), (int)(4*AppContext.scaleX), verticalGap, (int)(4*AppContext.scaleX)));
		return wrapper;
	}

	/**
	 * Frames a result area, with topPanel at NORTH and the form's root panel filling CENTER, on a
	 * background picked by status with the same mapping as procedurePanel. formPanel must not be
	 * null.
	 */
	public static JPanel resultPanel(JPanel topPanel, FormPanel formPanel, short status)
	{
		JPanel wrapper = new JPanel(new BorderLayout());

		// Set explicitly, so the status colour paints whatever the look and feel sets as default
		// opacity.
		wrapper.setOpaque(true);
		switch (status) {
		case 1:
			wrapper.setBackground(IConstantsStyle.COLOR_RESULT_SUCCESS_BG);
			break;
		case 2:
			wrapper.setBackground(IConstantsStyle.COLOR_RESULT_FAILURE_BG);
			break;
		case 3:
			wrapper.setBackground(IConstantsStyle.COLOR_RESULT_INDEFINITE_BG);
			break;
		case 4:
			wrapper.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_BG);
			break;
		default:
			wrapper.setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_BG);
		}			

		wrapper.add(topPanel,BorderLayout.NORTH);
		wrapper.add(formPanel.getRootPanel(),BorderLayout.CENTER);
		applyFramedBorder(wrapper, BorderFactory.createEmptyBorder((int)(4*AppContext.scaleX), (int)(4*AppContext.scaleX), (int)(4*AppContext.scaleX), (int)(4*AppContext.scaleX)));

		return wrapper;
	}

	/**
	 * Replaces the component's border with a 1-unit grid-coloured line on the bottom and right
	 * only, drawn outside the given padding. Text colour and font come from the table defaults.
	 * Panels framed this way and stacked or tiled meet with one line between them, not two.
	 */
	public static void applyFramedBorder(JComponent component, Border innerPadding)
	{
		// apply matte for bottom & right
		component.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, (int)(1*AppContext.scaleX), (int)(1*AppContext.scaleX), UIManager.getColor("Table.gridColor")), innerPadding));
		component.setForeground(UIManager.getColor("Table.foreground"));
		component.setFont(UIManager.getFont("Table.font"));
	}

	/**
	 * Maps a result code to a background colour: 1 success, 2 failure, 3 indefinite, 4 not
	 * executable, 8 info, and any other value, 0 included, not executed. It is the only mapping in
	 * this class that handles code 8.
	 */
	public static Color resultColor(short result)
	{
		switch (result) {
		case 1:
			return IConstantsStyle.COLOR_RESULT_SUCCESS_BG;
		case 2:
			return IConstantsStyle.COLOR_RESULT_FAILURE_BG;
		case 3:
			return IConstantsStyle.COLOR_RESULT_INDEFINITE_BG;
		case 4:
			return IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_BG;
		case 8:
			return IConstantsStyle.COLOR_RESULT_INFO_BG;
		default:
			return IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_BG;
		}
	}

	/**
	 * For each step object directly under the root element, adds the unescaped description to
	 * steps. It also adds to checks one string holding that step's check descriptions joined by
	 * newlines. Entries added by one call stay index-aligned, and a step without checks adds an
	 * empty string. Neither vector is cleared first.
	 */
	public static void parseStepsAndChecks(String testcasecontentxml, Vector steps, Vector checks)
	{
		// If createXMLDoc returns null, the method returns without touching either vector.
		Document document = CXmlDocumentFactory.createXMLDoc(testcasecontentxml);

		if (document != null) {
			// The XPath is relative to the document's first child, so only step objects that are
			// its direct children are listed; deeper steps are not.
			NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(document.getFirstChild(), "object[@type='step']");

			for (int i=0; i<list.getLength(); i++) {
				Node stepNode = list.item(i);
				// Each step must carry a description attribute; without one, getNamedItem returns
				// null and getNodeValue throws a NullPointerException.
				String stepName = CTextUtils.unescapeAttributeString(stepNode.getAttributes().getNamedItem("description").getNodeValue());

				steps.add(stepName);

				StringBuffer buffer = new StringBuffer();

				// checks of this step, one per line
				NodeList list2 = CXmlDocumentFactory.getNodeObjListFromXPath(stepNode, ".//object[@type='check']");

				// The .// axis searches every descendant of the step, so checks nested at any
				// depth, including inside an inner object, are listed under this step.
				for (int j=0; j<list2.getLength(); j++) {
					Node checkNode = list2.item(j);
					String checkName = CTextUtils.unescapeAttributeString(checkNode.getAttributes().getNamedItem("description").getNodeValue());

					buffer.append(checkName);
					// Newlines go only between entries: checks A and B give "A\nB" with no
					// trailing newline.
					if (j<list2.getLength()-1) {
						buffer.append("\n");
					}
				}

				checks.add(buffer.toString());
			}
		}
	}

}
