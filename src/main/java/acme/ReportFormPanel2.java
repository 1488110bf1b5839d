package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * 
 * A panel seeking report style parameters:
 * <ul>
 * <li>List of available styles</li>
 * <li>filename (without extension)</li>
 * </ul>
 * 
 * This panel also selects the destination for the created report.
 */
public class ReportFormPanel2 extends ResultsTabsPanel implements ActionListener {

	String skipPattern = "^export|resources|css|images|xsl$";
	String includePattern = "^(sut.*\\x2exslt)|(lib\\x2exslt)|(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2edocx)|(.*\\x2epdf)|(.*\\x2ecsv)$";
	Calendar calendar = CCalendarUtils.getTimezonedInstance();
	
	protected ControlBar buttonBar;

	private FormPanel optionsForm;

	private ResultsTabsPanel sourceNode;

	private short reportType;

	private final File xsltDir;

	private File destFolder;

	private boolean cancelled = false;

	private final JComboBox sutTypeCombo;

	private final JComboBox styleCombo;

	private final JComboBox outputFormatCombo;

	private final JCheckBox includeAttachmentsCheck;

	private final JCheckBox storePdfCheck;

	boolean graphInReports = false;

	/**
	 * Builds the form for SUTs export selection.
	 * 
	 * The given node allows to know what the current node is in the tree. More
	 * specifically, it allows to know whether the user asked for an export from
	 * the root node or from a folder, or from a Sut. The export will be
	 * phrasing not to the same extent depending on that case.
	 * 
	 * @param sourceNode the panel of the current tree node
	 */
	public ReportFormPanel2(ResultsTabsPanel sourceNode) {
		this.sourceNode = sourceNode;

		// Storing the report as PDF is offered only when all three conditions hold; the same flag
		// later makes the store checkbox checked and editable in the form.
		graphInReports = (AppContext.showGrid && (AppContext.pluginVersions.get("ZENRANO_ALM")!=null)&& AppContext.hasPermission(1012));

		// the tree node is selected again and the panel is taken from the toolbar
		if (AppSettings.showIcons) {
			// The flag is cleared while the tree node is reselected and restored afterwards from
			// the preferred loading method, so the reselection runs with it off.
			AppSettings.showIcons = false;
			ThreadSafeTreeUtils.selectTreeNode(
					AppSettings.contentPanel.getTreePanel().getTreeFactory(),
					((NodeInfo2) AppContext.contentPanel.getTreePanel()
							.getTreeFactory().getSelectedNode().getUserObject()).getUniqueId(),
					true);

			AppContext.sutTreeChangedTypes = new HashMap<>();

			AppContext.showIcons = AppContext.applicationConfigBackup
					.getPreferredLoadingMethod()
					.equals("Per tab (each tab is loaded when needed)");

			// The source node is replaced by the toolbar's selected panel, but the prefix and
			// report type logic below still test the constructor argument, not this field.
			this.sourceNode = AppContext.currentSession;

		}

		// The same skip and include patterns are passed again to the transformation in submit, so
		// both must stay in step with the files the style directory holds.
		xsltDir = ReportUtils.createTempFolder(skipPattern, includePattern);

		String sutLabelPrefix = "";
		String sutIdPrefix = "";
		// Prefixes stay empty for the root node and for unknown panel types, giving a default
		// filename of "sut_" followed by the timestamp only.
		if (!(sourceNode instanceof RootNodeTabPanel)) {
			
			if (sourceNode instanceof TabbedItemPanel) {
				sutLabelPrefix = ((TabbedItemPanel) sourceNode)
						.getItemLabel() + "_";
				sutIdPrefix = "[CM_" + ((TabbedItemPanel) sourceNode).getItemId() + "]_";
			}
			
			else if (sourceNode instanceof FolderDetailsPanel) {
				sutLabelPrefix = ((FolderDetailsPanel) sourceNode).getFolderName() + "_";
				sutIdPrefix = "[FL_" + ((FolderDetailsPanel) sourceNode).getFolderId()  + "]_";
			}
			
			else if (sourceNode instanceof MainWindow) {
				sutLabelPrefix = ((MainWindow) sourceNode).getSutName() + "_"
						+ ((MainWindow) sourceNode).getSutVersion() + "_";
				sutIdPrefix = "[SU_" + ((MainWindow) sourceNode).getSutId() + "]_";
			}
		}

		// Item ids 0, 20, 4, 9, 2 and 30 are the keys used by getItem and getItemValue below;
		// changing an id here without changing those lookups breaks the casts or returns the wrong
		// value.
		String formXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
			+ "<form>"
			+ "   <formItem type=\"string_choice\" id=\"0\" name=\""
			+ AppContext.localization.getTerm("label.Sut_type")
			+ "\" value=\"Complete_with_stats (HTML)\" readOnly=\"false\">"
			+ ReportUtils.getReportChoices("sut", xsltDir
					.getAbsolutePath())
			+ "   </formItem>"
			+ "   <formItem type=\"string_choice\" id=\"20\" name=\""
			+ AppSettings.localization.getTerm("label.Output_format")
			+ "\" value="
			+ "\"HTML\"                        "
			+ "readOnly=\"false\">"
			+ "      <choice value=\"HTML\"/>"
			+ "      <choice value=\"DOCX\"/>"
			+ "      <choice value=\"PDF\"/>"
			+ "   </formItem>"
			+ "   <formItem type=\"string_choice\" id=\"4\" name=\""
			+ AppContext.localization.getTerm("label.Style")
			+ "\" value=\"ZenraNo\"                      "
			+ "readOnly=\"false\">"
			+ ReportUtils.getStyleChoices(xsltDir.getAbsolutePath())
			+ "   </formItem>"
			+ "   <formItem type=\"boolean\"       id=\"9\" name=\""
			+ AppSettings.localization
					.getTerm("label.Include_attachments")
			+ "\" value=\"true\"                       "
			+ "readOnly=\"false\"/>"
			+ "   <formItem type=\"string\"        id=\"2\" name=\""
			+ AppContext.localization.getTerm("label.Sut_filename")
			+ "\" value=\""
			+ CTextUtils
					.escapeAttributeString(CTextUtils
							.escapeFileName("sut_"
									+ CTextUtils
											.removeNonAsciiCharacters(sutLabelPrefix)
									+ sutIdPrefix
									+ CCalendarUtils.calendarToSimpleString(calendar)))
			+ "\"               "
			+ "readOnly=\"false\" mandatory=\"true\"/>"
			+ "   <formItem type=\"boolean\"       id=\"30\" name=\""
			+ AppContext.localization.getTerm("label.Store_report_pdf_in_repository")
			+ "\" value=\"" + (graphInReports ? "true" : "false") + "\""
			+ "    readOnly=\"" + ((graphInReports) ? "false" : "true") + "\"/>"
			+ "</form>";

		// we know what kind of operation is required
		if (sourceNode instanceof RootNodeTabPanel) {
			reportType = 1;
		}
		else if (sourceNode instanceof TabbedItemPanel) {
			reportType = 2;
		} else if (sourceNode instanceof FolderDetailsPanel) {
			reportType = 3;
		} else if (sourceNode instanceof MainWindow) {
			reportType = 4;
		}

		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		HeaderBar header = new HeaderBar(
				AppContext.localization.getTerm("label.Choose_a_report"));
		
		InfoLabel graphLabel = new InfoLabel( AppContext.pluginVersions.get("ZENRANO_ALM") == null, AppContext.localization.getTerm("ads.info.graph_in_reports", AppContext.buildCodeOne));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(header.getLabel(), BorderLayout.NORTH);
		panel.add(graphLabel.getLabel(), BorderLayout.CENTER);

		// The flags 0, 1 and 2 are summed into a single value selecting which buttons the bar
		// shows.
		buttonBar = new ControlBar(0L + 1L + 2L, this);

		// produce the form below
		Node formDocument = CXmlDocumentFactory.createXMLDoc(formXml);

		// we show the dynamic form
		Node formTag = formDocument.getFirstChild();
		optionsForm = new FormPanel(null, null, formTag);
		// These casts assume the form builds a combo wrapper for each string_choice item and a
		// boolean core for each boolean item; a type change in the XML breaks them at runtime.
		sutTypeCombo = (JComboBox) ((ComboBoxFormItem) optionsForm.getItem(0).getCore()).getComponent();
		styleCombo = (JComboBox) ((ComboBoxFormItem) optionsForm.getItem(4).getCore()).getComponent();
		outputFormatCombo = (JComboBox) ((ComboBoxFormItem) optionsForm.getItem(20).getCore()).getComponent();
		includeAttachmentsCheck = (JCheckBox) ((BooleanItemCore) optionsForm.getItem(9).getCore()).getComponent();
		storePdfCheck = (JCheckBox) ((BooleanItemCore) optionsForm.getItem(30).getCore()).getComponent();
		sutTypeCombo.addActionListener(this);
		outputFormatCombo.addActionListener(this);
		// Listeners are attached first so that this selection fires actionPerformed and sets the
		// initial enabled state of the dependent fields.
		sutTypeCombo.setSelectedItem("Complete_with_stats (HTML)");
		
		// we put all together and show the popup
		core.add(panel, BorderLayout.NORTH);
		core.add(optionsForm.getRootPanel(), BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3,
				AppContext.traceLevel, true, "[panel rprt ch ]  ",
				"canceling...");

		PanelNavigator.disposeSutReportChooser();

	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3,
				AppContext.traceLevel, true, "[panel rprt ch ]  ",
				"submitting...");

		// The panel is closed before any validation, so the empty-filename error below is shown
		// after the form is gone and the user has to reopen it.
		PanelNavigator.disposeSutReportChooser();

		String fullType = optionsForm.getItemValue(0);
		String xsltFileName = optionsForm.getItemValue(4);
		String filename = optionsForm.getItemValue(2);
		String includeAttachments = optionsForm.getItemValue(9);
		String outputFormat = optionsForm.getItemValue(20);
		String storePdf = optionsForm.getItemValue(30);
		// The type label must contain "(...)"; for "Complete_with_stats (HTML)" this yields "HTML"
		// as the extension and the part before the space as the style pattern. A label without
		// parentheses makes indexOf return -1 and the substring calls throw.
		String type = fullType.substring(
				fullType.indexOf("(") + 1, fullType.indexOf(")"));
		// The minus one drops the single space before "(", so "Complete_with_stats (HTML)" gives
		// "Complete_with_stats"; a label with "(" at position 0 makes the end index negative and
		// throws.
		String stylePattern = fullType.substring(0, fullType.indexOf("(") - 1);
				
		NodeInfo2 treeNodeData = ((NodeInfo2) sourceNode.getTreeTableNode().getUserObject());
		int currentNodeIndex = treeNodeData
				.getId();

		// we need a non-null filename
		if (filename.length() == 0) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Empty_name"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
			return;
		}
		
		// we ask for a destination folder
		destFolder = ReportUtils.chooseDestinationFolder(core.getParent(), true);
		// A null folder means the selection was abandoned; the form is dropped, so this panel
		// cannot be submitted again afterwards.
		if (destFolder == null) {
			CTraceUtils.trace((short) 1,
					AppContext.traceLevel, true, "[panel rprt ch ]  ",
					"No destination folder. The user probably cancelled the destination folder selection!");
			
			DatabaseSetup.setStudioVisible(false);
			cancelled = true;
			optionsForm = null;
			// we leave
			return;
		}
		
		// retrieve the SQL queries to use
		ServiceLocator.getSutXmlExporter().sqlCompanies = ServiceLocator.getReader()
				.getConfigSql(
						"11");
		ServiceLocator.getSutXmlExporter().sqlFolders = ServiceLocator.getReader()
				.getConfigSql(
						"9");
		ServiceLocator.getSutXmlExporter().sqlFolderNames = ServiceLocator.getReader()
				.getConfigSql(
						"4");
		ServiceLocator.getSutXmlExporter().sqlSutFolders = ServiceLocator.getReader()
				.getConfigSql(
						"5");
		ServiceLocator.getSutXmlExporter().sqlSuts = ServiceLocator.getReader()
				.getConfigSql(
						"6");
		ServiceLocator.getSutXmlExporter().sqlSutNames = ServiceLocator.getReader()
				.getConfigSql(
						"7");
		
		String content = "";
		String objectFile = null;
		
		CTraceUtils.trace((short) 3,
				AppContext.traceLevel, true, "[panel rprt ch ]  ",
				"> type         = " + stylePattern);
		CTraceUtils.trace((short) 3,
				AppContext.traceLevel, true, "[panel rprt ch ]  ",
				"> extension    = " + type);
		CTraceUtils.trace((short) 3,
				AppContext.traceLevel, true, "[panel rprt ch ]  ",
				"> treeNodeData = " + treeNodeData);
		
		// if we have to build an Excel file...
		if (type.equals("XLS")) {
			
			DatabaseSetup.setStudioVisible(true);
			
			File file = new File(destFolder.getAbsolutePath() + "/"
					+ filename + ".xls");
			
			// we create or recreate destination file
			CFileUtils.deleteAndTouchFile(file);
			
			// we ask the tree manager for the excel report
			ServiceLocator.getTreeManager().exportTestReport(file, treeNodeData, AppSettings.localization, "" + 
					AppContext.currentTimetagId);
			
			DatabaseSetup.setStudioVisible(false);
			
			// we open the newly created file
			CUtils.openBrowser(file.toURI());
		} 
		
		// anything else (based on xml + xslt)
		else {
			ServiceLocator.getTreeManager().loadFolderTables();

			DatabaseSetup.setStudioVisible(true);
			
			HashMap companies = null;
			HashMap companyFolders = null;
			HashMap folders = null;
			HashMap folderCompanyTuples = null;
			HashMap sutFolders = null;
			// The same ordering is used in cases 1 to 3 so SUTs arrive grouped by folder, then by
			// name and version.
			StringBuffer orderByClause = new StringBuffer();
			orderByClause.append("ORDER BY");
			orderByClause.append(" folder_id");
			orderByClause.append(", sut_name");
			orderByClause.append(", sut_version");
			
			switch (reportType) {
			case 1:
				// let's retrieve the list of companies 
				companies = ServiceLocator.getTreeManager()
							.loadMap(
									(short) 1001,
									"SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name");

				// build company folder list
				companyFolders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1002,
								"SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst(
										"#root_folder_id#", "2"));
				
				// build folder list
				folders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1003,
								"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

				// we retrieve the list of suts and complete the tree
				sutFolders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1003,
								"SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + AppContext.currentTimetagId)).replaceFirst("#sort_clause#", orderByClause.toString()));

				StringBuffer companyReport = new StringBuffer();
				
				// then we tell the SUT xml exporter to build the report
				ServiceLocator.getSutXmlExporter().buildCompanyReport(
						companyReport, companies, companyFolders, folders, sutFolders, "" + AppContext.currentTimetagId);
				
				content = companyReport.toString();
				
				break;
				
			case 2:
				// build company folder list
				companyFolders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1002,
								"SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst(
										"#root_folder_id#", "2"));
				
				// build folder list
				folders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1003,
								"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

				// we retrieve the list of suts and complete the tree
				sutFolders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1003,
								"SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + AppContext.currentTimetagId)).replaceFirst("#sort_clause#", orderByClause.toString()));

				StringBuffer folderReport = new StringBuffer();
				
				// then we tell the SUT xml exporter to build the report
				ServiceLocator.getSutXmlExporter().buildFolderReport(
						folderReport, companyFolders, folders, sutFolders, currentNodeIndex, "" + AppContext.currentTimetagId);
				
				content = folderReport.toString();
				
				break;
			
			case 3:

				StringBuffer foldersList = new StringBuffer();
				StringBuffer sutFolderReport = new StringBuffer();
				
				// we retrieve the list
				folders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1001,
								"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
				
				folderCompanyTuples = ServiceLocator.getTreeManager()
						.loadMap((short) 1000,
								"SELECT folder_id, folder_id_2 FROM table_folder");
				
				// This fills foldersList and sutFolderReport for the subtree under the current
				// node; the folder map is then queried again before building the SUT report.
				ServiceLocator.getReader().buildEnclosingFolders(folders,
						folderCompanyTuples, foldersList, sutFolderReport,
						currentNodeIndex, 2);
				
				// build folder list
				folders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1003,
								"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

				// we retrieve the list of suts and complete the tree
				sutFolders = ServiceLocator.getTreeManager()
						.loadMap(
								(short) 1003,
								"SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + AppContext.currentTimetagId)).replaceFirst("#sort_clause#", orderByClause.toString()));

				StringBuffer sutsFolderReport = new StringBuffer();
				
				// then we tell the SUT xml exporter to build the report
				ServiceLocator.getSutXmlExporter().buildFolderSutsReport(
						sutsFolderReport, folders, sutFolders, currentNodeIndex, "" + AppContext.currentTimetagId);
				
				// Order matters: folder list first, then the SUT report, then the folder tree
				// report, which is the order the stylesheet receives them.
				StringBuffer buffer = new StringBuffer();
				
				buffer.append(foldersList);
				buffer.append(sutsFolderReport.toString());
				buffer.append(sutFolderReport);

				content = buffer.toString();
				
				break;
			
			case 4:
				
				// we retrieve the list of suts and complete the tree
				content = ServiceLocator.getSutXmlExporter().buildSutReport("" + currentNodeIndex, "" + AppSettings.currentTimetagId);

				break;
				
			}

			DatabaseSetup.setStudioVisible(false);
			
			// transform the report
			objectFile = ReportUtils.generateReport((ListParser)sourceNode, xsltDir,
					destFolder, skipPattern, includePattern, "sut", content,
					stylePattern, xsltFileName, type, filename, "",
					includeAttachments.equals("1"),
					"domain=\"" + reportType
					+ "\" bugTrackingType=\"" + AppSettings.bugTrackingDatabaseTypes[0]
					+ "\" requirementTrackingType=\"" + AppSettings.requirementDatabaseTypes[0]
					+ "\" graphInReportsEnabled=\"" + (AppContext.pluginVersions.get("ZENRANO_ALM")!=null)
					+ "\" specificationInLifecycle=\"" + AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()
					+ "\" includeAttachments=\"" + (includeAttachments.equals("1"))
					+ "\" ignoreNotExecutableInProgressAndQuality=\"" + AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()
					+ "\" codebase=\"" + AppSettings.serverUrl
					+ "\" xstudioWebBaseUrl=\"" + AppContext.serverUrlText + "\""
					);
			
			// A null result means the transformation failed; nothing is opened or stored in that
			// case.
			if (objectFile == null) {
				CTraceUtils
						.trace((short) 1,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"problem detected during transformation!");
				DatabaseSetup.setStudioVisible(false);
				return;
			} else {
				CTraceUtils
						.trace((short) 3,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"transformation finished");
			}

			// we try to call a browser or the suitable output n case we
			// obtained HTML
			File file = new File(objectFile + "." + type.toLowerCase());
			if (type.toLowerCase().equals("html")) {
				// we try to produce and show a DOCX
				if (outputFormat.toLowerCase().equals("docx")) {
					// Without the ALM plugin the DOCX request falls back to opening the HTML
					// output.
					if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
						ReportUtils.convertToDocx(objectFile);
						// we try to show the DOCX
						CUtils.openBrowser(new File(objectFile + ".docx").toURI());
					}
					// we show the HTML
					else {
						CTraceUtils.trace(
								(short) 1,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"--------------------------------------------------------------");
						CTraceUtils.trace(
								(short) 1,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"Conversion to DOCX format not authorized in COMMUNITY EDITION!");
						
						CTraceUtils.trace(
								(short) 1,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"--------------------------------------------------------------");
						// we try to show the fake extension
						CUtils.openBrowser(file.toURI());
					}
					
				} 
				else if (outputFormat.toLowerCase().equals("pdf")) {
					// we try to produce and show a PDF
					if ((AppContext.pluginVersions.get("ZENRANO_ALM")!=null) && (AppContext.configFile != null)) {
						ReportUtils.convertToPdf(objectFile);
						CUtils.openBrowser(new File(objectFile + ".pdf").toURI());
					}
					// we show the HTML
					else {
						CTraceUtils.trace(
								(short) 1,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"-------------------------------------------------------------");
						CTraceUtils.trace(
								(short) 1,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"Conversion to PDF format not authorized in COMMUNITY EDITION!");
						
						CTraceUtils.trace(
								(short) 1,
								AppContext.traceLevel, true, "[panel rprt ch ]  ",
								"-------------------------------------------------------------");
						// we try to show the HTML
						CUtils.openBrowser(file.toURI());							
					}
				} 
				// we open the newly created report
				else if (file != null) {
					CUtils.openBrowser(file.toURI());
				}
			}
			else {
				// we open the newly created report
				CUtils.openBrowser(file.toURI());
			}
			
			DatabaseSetup.setStudioVisible(false);
			
			// registers the produced report as a document (based on the pdf version
			// of the same file)
			if (graphInReports && storePdf.equals("1")) {
				CTraceUtils.trace((short) 3,
						AppContext.traceLevel, true, "[panel rprt ch ]  ",
						"Storing the report as PDF in the documents tree...");

				// we build the PDF version unless it was already produced
				if (!outputFormat.toLowerCase().equals("pdf") || AppContext.configFile == null) {
					ReportUtils.convertToPdf(objectFile);
				}
				
				File pdfFile = new File(objectFile + ".pdf");
				
				
				CTraceUtils.trace((short) 3,
						AppContext.traceLevel, true, "[panel rprt ch ]  ",
						"File being stored: " + pdfFile);
				
				PanelNavigator.showStoreAndFreezeReport(this, pdfFile);
			}
		}
	}
	
	
	public ControlBar getButtonBar() {
		return buttonBar;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Allows to take into account the events linked to the choice of a report
	 * type.
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == sutTypeCombo) {
			String t = optionsForm.getItemValue(0);
			// Only types labelled "(HTML)" can have a style, output format or stored PDF; other
			// types disable and clear these controls.
			if (t.indexOf("(HTML)")>=0) {
				String f = optionsForm.getItemValue(20);
				styleCombo.setEnabled(true);
				outputFormatCombo.setEnabled(true);
				storePdfCheck.setEnabled(graphInReports);
				// Attachments can be included only for plain HTML output, so switching to DOCX or
				// PDF disables the checkbox without clearing its value.
				includeAttachmentsCheck.setEnabled(f.equalsIgnoreCase("HTML"));
			}
			else {
				styleCombo.setEnabled(false);
				outputFormatCombo.setEnabled(false);
				// Unchecking before disabling keeps a hidden checked state from triggering the PDF
				// storage in submit.
				storePdfCheck.setSelected(false);
				storePdfCheck.setEnabled(false);
				includeAttachmentsCheck.setEnabled(false);
			}
		}
		else if (e.getSource() == outputFormatCombo) {
			String f = optionsForm.getItemValue(20);
			includeAttachmentsCheck.setEnabled(f.equalsIgnoreCase("HTML"));
		}
	}
}
