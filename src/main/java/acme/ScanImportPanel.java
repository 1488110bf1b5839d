/*
 * Builds a panel for importing scanned test results: a title, select-all and unselect-all buttons,
 * a checkable tree built from the scan's presentation and result nodes, three mutually exclusive
 * choices for items that already exist, and a control bar. Select or unselect changes the
 * selection in scanData, and then rebuildTree swaps in a fresh tree. submit turns the checked
 * tests into a testplans XML document, writes it to a temporary file, hands it to
 * PanelNavigator.importXmlFile with the chosen conflict mode, deletes the file and closes the
 * window; cancel only cleans up and closes.
 */
package acme;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.CScannedTestcase;
import com.zenrano.xcommon.CFileWriter;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Node;

public class ScanImportPanel extends ResultsTabsPanel implements ActionListener {

	//---------------------------------------------------------------------------------------------
	//                                     ATTRIBUTES
	//---------------------------------------------------------------------------------------------

	RunTestPanel4 scanData;

	private final JLabel titleLabel;
	private final JPanel topPanel;
	
	private final JButton selectAllButton;
	private final JButton unselectAllButton;
	
	private final ControlBar buttonBar;
	private final IconRadioButton updateRadio;
	private final IconRadioButton skipRadio;
	private final IconRadioButton renameRadio;
	
	private final JPanel bottomPanel;
	private final JPanel optionsPanel;	
	
	/** lined tree panel */
	ColumnListPanel treePanel;
	
	/**
	 * Copied from scanData's item id and label at construction; categoryName becomes the name
	 * attribute of the single category element that submit writes.
	 */
	int mode;
	String categoryName;
	
	//---------------------------------------------------------------------------------------------
	//                                      COLUMN WIDTHS
	//---------------------------------------------------------------------------------------------

	private final Vector columnWidths;

	
	//---------------------------------------------------------------------------------------------
	//                                      CONSTRUCTOR(S)
	//---------------------------------------------------------------------------------------------

	/** Creates a new instance of ScanImportPanel */
	public ScanImportPanel(final RunTestPanel4 scanData) {
		super(scanData.getTreeTableNode());
		this.scanData = scanData;
		this.mode = scanData.getItemId();
		this.categoryName = scanData.getItemLabel();
		
		this.columnWidths = CConversionUtils.vectorStringToVectorInt(AppSettings.allowedRoles);
		
		this.buttonBar = new ControlBar(0L + 1L + 2L, this);		
		
		titleLabel = new JLabel(AppSettings.localization.getTerm("label.Scan_physical_tests_results"));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 3, 15, 4));
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);

		selectAllButton = new JButton(AppSettings.localization.getTerm("button.Select_all"));
		selectAllButton.setHorizontalAlignment(SwingConstants.LEFT);
		selectAllButton.addActionListener(this);
		
		unselectAllButton = new JButton(AppSettings.localization.getTerm("button.Unselect_all"));
		unselectAllButton.setHorizontalAlignment(SwingConstants.LEFT);
		unselectAllButton.addActionListener(this);
		
		final JPanel xp = new JPanel();
		xp.setLayout(new BoxLayout(xp, BoxLayout.LINE_AXIS));
		xp.setAlignmentX(0.0f);
		xp.setBorder(BorderFactory.createEmptyBorder(0, 3, 15, 4));
		xp.add(selectAllButton);
		xp.add(unselectAllButton);
		xp.add(Box.createHorizontalGlue());
		
		// This local shadows the treePanel field: it holds the wrapping JPanel, while
		// createTreePanel stores the ColumnListPanel itself in the field that submit and cleanup
		// read.
		final JPanel treePanel =                createTreePanel();

		final ButtonGroup butGroup = new ButtonGroup();
		this.updateRadio = new IconRadioButton(AppSettings.localization.getTerm("import.Update_already_existing_items"));
		updateRadio.setOpaque(false);
		// Without this permission the update choice is greyed out, leaving skip or rename.
		if (!AppSettings.hasPermission(125)) {
			updateRadio.setEnabled(false);
		}
		butGroup.add(updateRadio);

		this.skipRadio = new IconRadioButton(AppSettings.localization.getTerm("import.Skip_new_items"));
		skipRadio.setOpaque(false);
		// Skip starts selected and all three buttons share one ButtonGroup, so one choice stays
		// selected; submit depends on this when it treats "neither update nor skip" as rename.
		skipRadio.setSelected(true);
		butGroup.add(skipRadio);
		
		this.renameRadio = new IconRadioButton(AppSettings.localization.getTerm("import.Rename_new_items"));
		renameRadio.setOpaque(false);
		butGroup.add(renameRadio);
		
        final JLabel importHeader;
        importHeader = new JLabel(AppSettings.localization.getTerm("import.What_do_you_want_to_do_if_items_already_exist"));
        importHeader.setFont(AppSettings.biggerPlainFont);
        importHeader.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		
		optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.PAGE_AXIS));
		optionsPanel.add(importHeader);
		optionsPanel.add(updateRadio);
		optionsPanel.add(skipRadio);
		optionsPanel.add(renameRadio);
		optionsPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 1, 20)));
		
		topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
		topPanel.add(titleLabel);
		topPanel.add(xp);
		
		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(optionsPanel, BorderLayout.CENTER);
		bottomPanel.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
		
		// core is the inherited content panel; rebuildTree later fills its three regions again in
		// the same layout.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		core.add(topPanel, BorderLayout.NORTH);
		core.add(treePanel, BorderLayout.CENTER);
		core.add(bottomPanel, BorderLayout.SOUTH);
	}

	
	/**
	 * Creates a new ColumnListPanel from the scan's presentation and result nodes, replaces the
	 * treePanel field with it, and returns it wrapped in a BorderLayout panel for the centre
	 * region. Each call discards the previous tree, so the field refers to the tree most recently
	 * built.
	 */
	private JPanel createTreePanel() {
		
        final Node presentationNode = this.scanData.getPresentationNode();
        final Node resultNode =       this.scanData.getResultNode();
		
		this.treePanel = new ColumnListPanel(
				this,
				null,
				presentationNode,
				resultNode,
				null, // actionNode
				(short)-1,
				(short)5,
				(short)-1);
		final JPanel componentPanel = new JPanel(new BorderLayout());
		componentPanel.add(treePanel.getPanel(), BorderLayout.CENTER);
		return componentPanel;
	}
	
	
	private void rebuildTree() {
		final JPanel componentPanel = createTreePanel();
		// Everything is removed and all three regions are re-added, because otherwise the old tree
		// panel would stay a child of core; revalidate and repaint then make the new layout
		// visible.
		core.removeAll();
		core.add(topPanel, BorderLayout.NORTH);
		core.add(componentPanel, BorderLayout.CENTER);
		core.add(bottomPanel, BorderLayout.SOUTH);
		core.revalidate();
		core.repaint();
	}
	
	
	//---------------------------------------------------------------------------------------------
	//                               IMPLEMENTATION - CPanelListener
	//---------------------------------------------------------------------------------------------
	
	@Override
	public void cleanup() {
		
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "disposing all internal components of CPanel_RunTest...");
		// Only clears the children of the tree panel and the button panel; closing the window is
		// left to the callers, cancel and submit.
		if (treePanel != null) treePanel.getPanel().removeAll();
		buttonBar.getButtonPanel().removeAll();
	}
	
	@Override
	public void cancel() {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeScanPhysicalTestsResults();
	}
	
	
	@Override
	public void submit() {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "submit pressed");

		// Only the keys of the checked map are used. Each must be a key of the scanned test map,
		// since a missing one gives a null CScannedTest and getName then throws
		// NullPointerException. Hashtable enumeration order is unspecified, so tests may be
		// written in a different order than the tree shows.
		final Hashtable detailMap = treePanel.getCheckedStringValues((short)0, (short)4);
		final Hashtable scannedTm = this.scanData.getScannedTestMap();
		
		final StringBuffer encoder = new StringBuffer();
		// The document has one testplans root with a single category named after categoryName;
		// every attribute and description text goes through escapeAttributeString.
		encoder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		encoder.append("<testplans>");
		encoder.append("<category name=\"" + CTextUtils.escapeAttributeString(this.categoryName) + "\" launcher=\"\">");
		   encoder.append("<description/>");
		
		for (final Enumeration k = detailMap.keys(); k.hasMoreElements();) {
			final CScannedTest scannedTest = (CScannedTest)scannedTm.get((String)k.nextElement());
			final String       name =                      scannedTest.getName();
			final String       canonicalPath =             scannedTest.getCanonicalPath();
			final String       subcategory =               scannedTest.getRelativePath();
			final String       description =               scannedTest.getDescription();
			
			// The relative path is split on "/" and blank segments are skipped, so subcDepth
			// counts only real folder levels: "/ui//login/" splits to "", "ui", "", "login" and
			// opens two nested folders. Each test writes its own folder chain, so two tests under
			// the same path produce two separate folder elements.
			final String[] subcategories = subcategory.split("/");
			int subcDepth = 0;
			for (int i=0; i < subcategories.length; i++) {
				final String currentSubc = subcategories[i].trim();
				if (currentSubc.length() > 0) {
					subcDepth++;
					encoder.append("<folder name=\"" + CTextUtils.escapeAttributeString(currentSubc) + "\">");
					encoder.append("   <description>[Folder generated by the scanner while importing tests automatically]</description>");
				}
			}
			
			// Each test gets fixed priority 4 and revision 1, the current build name as both
			// author and developer, and the current time, which is read anew for every test and
			// testcase.
			encoder.append("   <test name=\"" + CTextUtils.escapeAttributeString(name) + "\" priority=\"4\" canonicalPath=\"" + CTextUtils.escapeAttributeString(canonicalPath) + "\" author=\"" + CTextUtils.escapeAttributeString(AppSettings.currentBuildName) + "\" developer=\"" + CTextUtils.escapeAttributeString(AppSettings.currentBuildName) + "\" revision=\"1\" date=\"" + CCalendarUtils.getCurrentTime() + "\">");
			   encoder.append("      <prerequisites></prerequisites>");
		   
			   // An empty description is replaced by the scanner placeholder text; the same rule
			   // applies to each testcase below.
			   encoder.append("      <description>" + (description.length() > 0 ? CTextUtils.escapeAttributeString(description) : "[test automatically generated by the scanner]") + "</description>");
		   
			   for (final Iterator i = scannedTest.getScannedTestcaseVector().iterator(); i.hasNext();) {
				   final CScannedTestcase currentTestcase = (CScannedTestcase)i.next();
				   final int              index = currentTestcase.getIndex();
				   final String           testcaseName = currentTestcase.getName();
				   final String           testcaseDescription = currentTestcase.getDescription();
				   
				   // The index is written as a plain number, without escaping.
				   encoder.append("         <testcase index=\"" + index + "\" name=\"" + CTextUtils.escapeAttributeString(testcaseName) + "\" devCompleted=\"1\" authCompleted=\"0\" revision=\"1\" date=\"" + CCalendarUtils.getCurrentTime() + "\">");
				   encoder.append("            <description>" + (testcaseDescription.length() > 0 ? CTextUtils.escapeAttributeString(testcaseDescription) : "[test automatically generated by the scanner]") + "</description>");
				   encoder.append("         </testcase>");
			   }
		   
			encoder.append("   </test>");
			// Closes exactly as many folders as were opened above, so the next test starts again
			// at category level.
			for (int sd=0; sd < subcDepth; sd++) {
				encoder.append("</folder>");
			}
		}
		
		encoder.append("</category>");
		encoder.append("</testplans>");
			
		final File tmpFile = CFileUtils.createTmpRandomFile("scan_");
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "temporary xml import file: " + tmpFile.getAbsolutePath());
		// The file is cleared and touched before writing, and it is deleted right after
		// importXmlFile returns.
		CFileUtils.deleteAndTouchFile(tmpFile);
		CFileWriter.write(tmpFile, encoder.toString());
		
        // Conflict modes passed to the import: update gives 1, skip gives 2, and anything else,
        // which with the button group means rename, gives 3; the other arguments are the same in
        // all three calls.
        if (updateRadio.isSelected()) {
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "importing test using CONFLICT_TYPE_UPDATE...");
			PanelNavigator.importXmlFile((short)4, tmpFile, (short)1, false);
		} else if (skipRadio.isSelected()) {
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "importing test using CONFLICT_TYPE_SKIP...");
			PanelNavigator.importXmlFile((short)4, tmpFile, (short)2, false);
		} else {
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "importing test using CONFLICT_TYPE_RENAME...");
			PanelNavigator.importXmlFile((short)4, tmpFile, (short)3, false);
		}
		CFileUtils.deleteFile(tmpFile);
		
		// close the window
		cleanup();
		PanelNavigator.disposeScanPhysicalTestsResults();
	}
	
	
	 /**
	  * Only the two selection buttons are handled here; after scanData's selection changes,
	  * rebuildTree builds a new tree from the scan's nodes in place of the current one.
	  */
	 @Override
	 public void actionPerformed(final ActionEvent aae) {
		 if (aae.getSource() == selectAllButton) {
			 scanData.selectAll();
			 rebuildTree();
		 } else if (aae.getSource() == unselectAllButton) {
			 scanData.deselectAll();
			 rebuildTree();
		 }
	 }
}
