/*
 * Dialog panel that lets the user choose which kind of data to import from an Excel file and what
 * to do with items that already exist, then launches the import. The constructor builds radio
 * buttons in two ButtonGroups: one for the data kind (standard objects, links between objects and
 * one bundle) and one for the existing-item policy. Each option is enabled by user permissions,
 * and link and bundle options also need a plugin entry. open lets the user pick a file through a
 * chooser and keeps it only when its extension is xls. submit turns the policy into an import mode
 * from 1 to 3, closes the panel and starts the matching import. For the bundle it runs three
 * imports one after another from a background thread.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.filter.CExcelFilter;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ExcelImportPanel extends ResultsTabsPanel implements ReportableNodeContract {

	
	/**
	 * Set by open and cleared to null when the extension is rejected. submit does nothing while it
	 * is null.
	 */
	private File selectedFile;
	
	/**
	 * Filters on Excel files and starts in the last working directory. Each chosen file updates
	 * that directory.
	 */
	private final JFileChooser fileChooser;
	
	protected ControlBar buttons;
	
	/**
	 * Stacks the two questions, the format help, the data kind columns and the existing-item
	 * options vertically above the button bar.
	 */
	private final JPanel contentPanel;
	
	/**
	 * The first fourteen options share one group, so only one data kind is selected at a time. The
	 * last three share a second group for the existing-item policy.
	 */
	private final IconRadioButton 
		sutsOption, 
		requirementsOption, 
		specificationsOption, 
		testsOption, 
		bugsOption, 
		assetsOption, 
		usersOption, 
		linksSutsRequirementsOption, 
		linksRequirementsSpecificationsOption, 
		linksRequirementsRequirementsOption, 
		linksSpecificationsTestsOption, 
		linksSpecificationsSpecificationsOption, 
		linksRequirementsTestsOption,
		qcExportOption,
		updateExistingOption,
		skipNewOption,
		renameNewOption;
	
	
	public ExcelImportPanel() {
		
		final CExcelFilter filter = new CExcelFilter();
		
		// The chooser is created on a relative "data" directory, but its current directory is then
		// replaced by AppContext.workingDir.
		this.fileChooser = new JFileChooser(new File("data"));
		fileChooser.addChoosableFileFilter(filter);
		fileChooser.setFileFilter(filter);
		fileChooser.setCurrentDirectory(AppContext.workingDir);
		
		this.core = new JPanel();
		core.setAlignmentX(Component.LEFT_ALIGNMENT);
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		this.buttons = new ControlBar(0L + 4L + 1L + 2L, this);
		
		
		// all import types share one group: only one of them can be selected
		final ButtonGroup standardObjetsRadios = new ButtonGroup();
		
		// Each label is wrapped in <html> so that Swing renders the localized text as HTML. Each
		// standard option is enabled only when the user holds its own permission.
		this.sutsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.SUTs")).append("</html>").toString());
			sutsOption.setOpaque(false);
			sutsOption.setEnabled(AppContext.hasPermission(350));
			standardObjetsRadios.add(sutsOption);
			
		this.requirementsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Requirements")).append("</html>").toString());
			requirementsOption.setOpaque(false);
			requirementsOption.setEnabled(AppContext.hasPermission(460));
			standardObjetsRadios.add(requirementsOption);
			
		this.specificationsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Specifications")).append("</html>").toString());
			specificationsOption.setOpaque(false);
			specificationsOption.setEnabled(AppContext.hasPermission(560));
			standardObjetsRadios.add(specificationsOption);
			
		this.testsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Tests")).append("</html>").toString());
			testsOption.setOpaque(false);
			testsOption.setEnabled(AppContext.hasPermission(660));
			standardObjetsRadios.add(testsOption);
			
		this.bugsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Bugs")).append("</html>").toString());
			bugsOption.setOpaque(false);
			bugsOption.setEnabled(AppContext.hasPermission(665));
			standardObjetsRadios.add(bugsOption);
			
		this.assetsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Assets")).append("</html>").toString());
			assetsOption.setOpaque(false);
			assetsOption.setEnabled(AppContext.hasPermission(1415));
			standardObjetsRadios.add(assetsOption);
		
		this.usersOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Users")).append("</html>").toString());
			usersOption.setOpaque(false);
			usersOption.setEnabled(AppContext.hasPermission(240));
			standardObjetsRadios.add(usersOption);
		
		
		this.linksSutsRequirementsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Links_suts_requirements")).append("</html>").toString());
		linksSutsRequirementsOption.setOpaque(false);
		
		// Link options also need the "ZENRANO_ALM" plugin entry, besides permission on both linked
		// object types.
		linksSutsRequirementsOption.setEnabled(
			AppContext.hasPermission(350) &&
			AppContext.hasPermission(460) &&
			AppContext.pluginVersions.get("ZENRANO_ALM")!=null
		);
		
		standardObjetsRadios.add(linksSutsRequirementsOption);

		this.linksRequirementsSpecificationsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Links_requirements_specifications")).append("</html>").toString());
		linksRequirementsSpecificationsOption.setOpaque(false);
		
		linksRequirementsSpecificationsOption.setEnabled(
			AppContext.hasPermission(460) &&
			AppContext.hasPermission(560) &&
			AppContext.pluginVersions.get("ZENRANO_ALM")!=null
		);
		
		standardObjetsRadios.add(linksRequirementsSpecificationsOption);

		this.linksRequirementsRequirementsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Links_requirements_requirements")).append("</html>").toString());
		linksRequirementsRequirementsOption.setOpaque(false);
		
		// Links within a single object kind need only that kind's permission, plus the plugin
		// entry.
		linksRequirementsRequirementsOption.setEnabled(
			AppContext.hasPermission(460) &&
			AppContext.pluginVersions.get("ZENRANO_ALM")!=null
		);
		
		standardObjetsRadios.add(linksRequirementsRequirementsOption);
		
		this.linksSpecificationsTestsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Links_specifications_tests")).append("</html>").toString());
		linksSpecificationsTestsOption.setOpaque(false);
		
		linksSpecificationsTestsOption.setEnabled(
			AppContext.hasPermission(560) &&
			AppContext.hasPermission(660) &&
			AppContext.pluginVersions.get("ZENRANO_ALM")!=null
		);
		
		standardObjetsRadios.add(linksSpecificationsTestsOption);
		
		this.linksSpecificationsSpecificationsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Links_specifications_specifications")).append("</html>").toString());
		linksSpecificationsSpecificationsOption.setOpaque(false);
		
		linksSpecificationsSpecificationsOption.setEnabled(
			AppContext.hasPermission(560) &&
			AppContext.pluginVersions.get("ZENRANO_ALM")!=null
		);
		
		standardObjetsRadios.add(linksSpecificationsSpecificationsOption);
		
		this.linksRequirementsTestsOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.Links_requirements_tests")).append("</html>").toString());
		linksRequirementsTestsOption.setOpaque(false);
		
		linksRequirementsTestsOption.setEnabled(
			AppContext.hasPermission(460) &&
			AppContext.hasPermission(660) &&
			AppContext.pluginVersions.get("ZENRANO_ALM")!=null
		);
		
		standardObjetsRadios.add(linksRequirementsTestsOption);
		
		
		// The bundle needs the requirement and test permissions plus the plugin entry. These match
		// the three imports it runs in submit: requirements, tests, and links between requirements
		// and tests.
		this.qcExportOption = new IconRadioButton(new StringBuilder().append("<html>").append(AppContext.localization.getTerm("import.excel.QC_export_file")).append("</html>").toString());
		qcExportOption.setOpaque(false);
		
		qcExportOption.setEnabled(
			AppContext.hasPermission(460) &&
			AppContext.hasPermission(660) &&
			AppContext.pluginVersions.get("ZENRANO_ALM")!=null
		);
		
		standardObjetsRadios.add(qcExportOption);
		
		// options for existing items at bottom
		
		final ButtonGroup existingItemOptionsRadios = new ButtonGroup();
		
		// Without permission 125, updating existing items cannot be chosen, and the constructor
		// preselects rename instead.
		this.updateExistingOption = new IconRadioButton(AppContext.localization.getTerm("import.Update_already_existing_items"));
		updateExistingOption.setAlignmentX(Component.LEFT_ALIGNMENT);
		updateExistingOption.setOpaque(false);
		
		if (!AppContext.hasPermission(125))
			updateExistingOption.setEnabled(false);
		
		existingItemOptionsRadios.add(updateExistingOption);
		
		// Skipping and renaming stay enabled regardless of permissions, so the policy group always
		// has a usable choice.
		this.skipNewOption = new IconRadioButton(AppContext.localization.getTerm("import.Skip_new_items"));
		skipNewOption.setAlignmentX(Component.LEFT_ALIGNMENT);
		skipNewOption.setOpaque(false);
		existingItemOptionsRadios.add(skipNewOption);
		
		this.renameNewOption = new IconRadioButton(AppContext.localization.getTerm("import.Rename_new_items"));
		renameNewOption.setAlignmentX(Component.LEFT_ALIGNMENT);
		renameNewOption.setOpaque(false);
		existingItemOptionsRadios.add(renameNewOption);

		
				
		// The three column headers use fixed English text, unlike the localized option labels and
		// questions.
		final JLabel standardLabel = new JLabel(new StringBuilder().append("Standard objects").toString());
		standardLabel.setFont(AppContext.normalPlainFont);
		standardLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		
		final JPanel primaryPanel = new JPanel();
		primaryPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
		primaryPanel.setLayout(new BoxLayout(primaryPanel, BoxLayout.PAGE_AXIS));
		
		primaryPanel.add(standardLabel);
		primaryPanel.add(sutsOption);
		primaryPanel.add(requirementsOption);
		primaryPanel.add(specificationsOption);
		primaryPanel.add(testsOption);
		primaryPanel.add(bugsOption);
		primaryPanel.add(assetsOption);
		primaryPanel.add(usersOption);
		
		// Each column's preferred size is given through CDimension with AppContext.scaleX. The
		// link and bundle columns share the same second value.
		primaryPanel.setPreferredSize(new CDimension(AppContext.scaleX, 170, 190));
		
		
		final JLabel linksInObjectsLabel = new JLabel("Links in between objects");
		linksInObjectsLabel.setFont(AppContext.normalPlainFont);
		linksInObjectsLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		
		final JPanel intermedPanel = new JPanel();
		intermedPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
		intermedPanel.setLayout(new BoxLayout(intermedPanel, BoxLayout.PAGE_AXIS));
		
		intermedPanel.add(linksInObjectsLabel);
		intermedPanel.add(linksSutsRequirementsOption);
		intermedPanel.add(linksRequirementsSpecificationsOption);
		intermedPanel.add(linksRequirementsRequirementsOption);
		intermedPanel.add(linksSpecificationsTestsOption);
		intermedPanel.add(linksSpecificationsSpecificationsOption);
		intermedPanel.add(linksRequirementsTestsOption);
		
		intermedPanel.setPreferredSize(new CDimension(AppContext.scaleX, 220, 130));
		
		
		final JLabel bundleLabel = new JLabel(new StringBuilder().append("Bundles").toString());
		bundleLabel.setFont(AppContext.normalPlainFont);
		bundleLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		
		final JPanel bundlePanel = new JPanel();
		bundlePanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
		bundlePanel.setLayout(new BoxLayout(bundlePanel, BoxLayout.PAGE_AXIS));
		
		bundlePanel.add(bundleLabel);
		bundlePanel.add(qcExportOption);
		
		bundlePanel.setPreferredSize(new CDimension(AppContext.scaleX, 300, 130));
		
		
		final JPanel globalPanel = new JPanel();
		
		globalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// LINE_AXIS places the standard, link and bundle columns side by side. Each column stacks
		// vertically and aligns to its top.
		globalPanel.setLayout(new BoxLayout(globalPanel, BoxLayout.LINE_AXIS));
		
		globalPanel.add(primaryPanel);
		globalPanel.add(intermedPanel);
		globalPanel.add(bundlePanel);
		
		
		final JLabel typeAskLabel = new JLabel(AppContext.localization.getTerm("import.What_kind_of_data_do_you_want_to_import"));
		typeAskLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		typeAskLabel.setFont(AppContext.biggerPlainFont);
		typeAskLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		
		// The format help is HTML whose head carries the application CSS passed through
		// CStyleUtils.scaleCss with the scale and configured font size. It is made read-only and
		// transparent so that it reads as text, not as an input.
		final JEditorPane typeEdit = new JEditorPane("text/html", new StringBuilder()
			.append("<html><head>")
			.append(CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS))
			.append("</head><body>")
			.append(AppContext.localization.getTerm("import.excel.Format"))
			.append("</body></html>")
			.toString()
		);
		typeEdit.setFont(AppContext.normalPlainFont);
		typeEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
		typeEdit.setOpaque(false);
		typeEdit.setEditable(false);
		
		
		final JLabel existingItemsLabel = new JLabel(AppContext.localization.getTerm("import.What_do_you_want_to_do_if_items_already_exist"));
		existingItemsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		existingItemsLabel.setFont(AppContext.biggerPlainFont);
		existingItemsLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		
		contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
		
		contentPanel.add(typeAskLabel);
		contentPanel.add(typeEdit);
		contentPanel.add(Box.createVerticalStrut(15));
		contentPanel.add(globalPanel);
		contentPanel.add(Box.createVerticalStrut(15));
		contentPanel.add(existingItemsLabel);
		contentPanel.add(updateExistingOption);
		contentPanel.add(skipNewOption);
		contentPanel.add(renameNewOption);
		contentPanel.add(Box.createVerticalStrut(15));
				
		// Tests is preselected when the user holds its permission.
		if (testsOption.isEnabled())
			testsOption.setSelected(true);
		
		// Rename is the default when updating is not permitted, and update otherwise, so the
		// policy group always starts with one selection. The type group may start empty when the
		// tests permission is missing.
		if (!AppContext.hasPermission(125))
			renameNewOption.setSelected(true);
		else
			updateExistingOption.setSelected(true);
		
		
		core.add(contentPanel, BorderLayout.NORTH);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
		
	}
	

	@Override
	public void open() {
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel imp. xml]  ", "opening a new import file...");
		
		// A cancelled chooser leaves selectedFile as it was.
		if (fileChooser.showOpenDialog(core)==JFileChooser.APPROVE_OPTION){
			selectedFile = fileChooser.getSelectedFile();
			
			// The folder of the chosen file becomes the next starting directory, even when the
			// extension is then rejected.
			AppContext.workingDir = selectedFile.getParentFile();
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel imp. xml]  ", "chosen import file: " + selectedFile);
			
			// Only .xls is accepted; other extensions show an error and the selected file is
			// cleared.
			if (!CFileUtils.getExtension(selectedFile).equalsIgnoreCase("xls")) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel imp. xml]  ", "The only authorized format is .xls (Excel 97-2003)!");
				CUtils.showErrorMessage(
					null,
					AppContext.localization.getTerm("error.title.Invalid_format"),
					"Only .xls (Excel 97-2003) files are accepted (not .xlsx)",
					"Please save your original excel file as .xls (Excel 97-2003)",
					0
				);
				
				// Clearing the file makes a later submit return at once until another file is
				// picked.
				selectedFile = null;
				return;
			}
		}
	}
	

	@Override
	public void cancel() {
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel imp. xml]  ", "canceling...");
		
		// closing the popup
		PanelNavigator.disposeExcelImportScreen();
	}
	

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel imp. xml]  ", "submitting...");

		// With no file, no import starts and the panel stays open.
		if (selectedFile == null)
			return;

		// Mode 1 is kept when the update option is selected, 2 when skip is selected and 3 when
		// rename is selected.
		int importMode = 1;
		
		if (skipNewOption.isSelected())
			importMode = 2;
		else if (renameNewOption.isSelected())
			importMode = 3;
			
		// force closing the popup
		PanelNavigator.disposeExcelImportScreen();
		
		// SUTs are tested in a separate if, but the shared group allows only one selected option,
		// so at most one import starts. With no type selected, the panel closes and nothing
		// starts.
		if (sutsOption.isSelected())
			PanelNavigator.startDataImport((short)1, selectedFile, 0, (short)importMode);
		
		if (requirementsOption.isSelected()) {
			// Each kind maps to a data map code, passed with offset 0 and the chosen mode. The
			// link codes run from 20 to 25, but not in the order of the options.
			PanelNavigator.startDataImport((short)2, selectedFile, 0, (short)importMode);
		} else if (specificationsOption.isSelected()) {
			PanelNavigator.startDataImport((short)3, selectedFile, 0, (short)importMode);
		} else if (testsOption.isSelected()) {
			PanelNavigator.startDataImport((short)4, selectedFile, 0, (short)importMode);
		} else if (bugsOption.isSelected()) {
			PanelNavigator.startDataImport((short)6, selectedFile, 0, (short)importMode);
		} else if (assetsOption.isSelected()) {
			PanelNavigator.startDataImport((short)7, selectedFile, 0, (short)importMode);
		} else if (usersOption.isSelected()) {
			PanelNavigator.startDataImport((short)9, selectedFile, 0, (short)importMode);
		} else if (linksSutsRequirementsOption.isSelected()) {
			PanelNavigator.startDataImport((short)20, selectedFile, 0, (short)importMode);
		} else if (linksRequirementsSpecificationsOption.isSelected()) {
			PanelNavigator.startDataImport((short)21, selectedFile, 0, (short)importMode);
		} else if (linksRequirementsRequirementsOption.isSelected()) {
			PanelNavigator.startDataImport((short)24, selectedFile, 0, (short)importMode);
		} else if (linksSpecificationsTestsOption.isSelected()) {
			PanelNavigator.startDataImport((short)22, selectedFile, 0, (short)importMode);
		} else if (linksSpecificationsSpecificationsOption.isSelected()) {
			PanelNavigator.startDataImport((short)25, selectedFile, 0, (short)importMode);
		} else if (linksRequirementsTestsOption.isSelected()) {
			PanelNavigator.startDataImport((short)23, selectedFile, 0, (short)importMode);
		} 
		
		// the imports of a Quality Center export depend upon each other,
		// so each one is launched after the previous one has completed
		else if (qcExportOption.isSelected()) {
		
			// the waits run on a thread of their own, so the event thread is not held while the
			// imports run; each import is still started on the event thread
			final short lImportMode = (short)importMode;
			// The bundle imports use data maps 2, 4 and 23 with offsets 0, 1 and 2. Only the first
			// two are given a latch to wait on, so the thread ends right after starting the third.
			new Thread() {
				public void run() {
					// the tests import waits for the requirements import to complete
					final CountDownLatch lreq = new CountDownLatch(1);
					startImportOnEventThread((short)2, 0, lImportMode, lreq);
					try {
						// If the wait is interrupted, the trace is printed and the next import
						// starts anyway.
						lreq.await();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					
					// the links import waits for the tests import to complete
					final CountDownLatch lspec = new CountDownLatch(1);
					startImportOnEventThread((short)4, 1, lImportMode, lspec);
					try {
						lspec.await();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				
					final CountDownLatch ltest = new CountDownLatch(1);
					startImportOnEventThread((short)23, 2, lImportMode, null);
				}
			}.start();

		} 
		
	}
	
	/**
	 * Starts one import of the bundle on the event thread, where the progress timers of the imports
	 * run, and returns once it is started.
	 */
	private void startImportOnEventThread(final short pDataMap, final int pOffset, final short pImportMode, final CountDownLatch pLatch) {
		try {
			// invokeAndWait blocks this background thread until the start call has returned on the
			// event thread. It cannot be called from the event thread itself, so the bundle runs
			// on a thread of its own.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					PanelNavigator.startDataImportAsync(pDataMap, selectedFile, pOffset, pImportMode, pLatch);
				}
			});
		} catch (Exception e) {
			// An exception from the start call or from the wait is printed and not rethrown, and
			// the caller goes on to await its latch.
			e.printStackTrace();
		}
	}
	
	public ControlBar getButtons() {
		return buttons;
	}


}
