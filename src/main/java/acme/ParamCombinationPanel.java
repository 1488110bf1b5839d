/*
 * Builds a Swing panel that produces a table of parameter-value combinations, either generated
 * from parameters checked in a column list or imported from semicolon-separated text. A radio
 * choice sets mode, and actionPerformed calls buildView to replace the main area; loadTable then
 * dispatches on the same mode to clearTable, generateCombinations or importCsv. Those methods fill
 * shared state: the parallel lists paramIds, paramTypes and valueCounts, plus columnNames,
 * tableValues and the row and column counts, which the getters and previewTable read. Type codes
 * 1, 2 and 3 stand for string, integer and boolean parameters in every list and lookup here.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.filter.CCsvFilter;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Node;

/**
 * Acts as its own ActionListener for the mode and help buttons, and as a PanelContext by exposing
 * the footer bar and the current column list.
 */
public class ParamCombinationPanel extends BasePanel implements PanelContext, ActionListener {

	/**
	 * Built once, when the class loads, so it uses the localization and scale in effect at that
	 * moment; each instance parses it into presentationNode.
	 */
	final static String presentation;

	static {
		// Column layout for the parameter table, scaled by AppSettings.scaleX. Column positions
		// count from 0: id 0, type 1, name 2, enabled 3, normal values 4, invalid values 5. The
		// getCheckedValuesByType calls in buildView read columns 2, 4 and 5.
		presentation = CStyleUtils.scaleFormSizes
			(
				AppSettings.scaleX,
				"<Presentation>"
				+ 
				"<Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\">"
				+ "<Column name=\"\" preferedSize=\"1\" minimumSize=\"1\" maximumSize=\"1\" readOnly=\"true\" sourceAttribute=\"id\" type=\"integer\"></Column>"
				+ "<Column name=\"\" preferedSize=\"17\" minimumSize=\"17\" maximumSize=\"17\" readOnly=\"true\" sourceAttribute=\"typeAttr\" type=\"param_type\"></Column>"
				+ "<Column name=\"" + AppSettings.localization.getTerm("label.Param") + "\" " +
						    "preferedSize=\"150\" " +
						    "minimumSize=\"10\" " +
						    "maximumSize=\"1000\" " +
						    "readOnly=\"true\" " +
						    "sourceAttribute=\"name\" " +
						    "type=\"string\" " +
						    "></Column>"
				+ "<Column name=\"" + AppSettings.localization.getTerm("label.Enabled") + "\" " +
						    "preferedSize=\"70\" " +
						    "minimumSize=\"" + 17 + "\" " +
						    "maximumSize=\"70\" " +
						    "readOnly=\"false\" " +
						    "sourceAttribute=\"select\" " +
						    "type=\"boolean\" " +
						    "></Column>"
				+ "<Column name=\"" + AppSettings.localization.getTerm("label.Normal_values") + "\" " +
						    "preferedSize=\"200\" " +
						    "minimumSize=\"10\" " +
						    "maximumSize=\"1000\" " +
						    "readOnly=\"true\" " +
						    "sourceAttribute=\"normalValues\" " +
						    "type=\"param_combination_typed_value\" " +
						    "></Column>"
				+ "<Column name=\"" + AppSettings.localization.getTerm("label.Invalid_values") + "\" " +
						    "preferedSize=\"200\" " +
						    "minimumSize=\"10\" " +
						    "maximumSize=\"1000\" " +
						    "readOnly=\"true\" " +
						    "sourceAttribute=\"invalidValues\" " +
						    "type=\"param_combination_typed_value\" " +
						    "></Column>"
				+ "</Type>"
				+ "</Presentation>"
			);
	}

	//Mode :
	//none = 1
	//importCSV edit = 2
	//generate = 3
	short mode = 1;

	// Radio buttons
	private final IconRadioButton noneButton;
	private final IconRadioButton importButton;
	private final IconRadioButton generateButton;


	/**
	 * Holds the three mode buttons and the help button; buildView re-adds it to the top of
	 * rootPanel after every removeAll.
	 */
	private final JPanel buttonPanel;

	// =============================================================================================
	//  TABLE PANEL
	// =============================================================================================

	private FilterPanel settingsPanel;

	/**
	 * Recreated by buildView in modes 2 and 3 with different flag values; a mode 1 build keeps the
	 * previous instance, and getFooterPanel returns whichever was built last.
	 */
	private ControlBar footerPanel;

	/**
	 * Built only on the first mode 3 view, so the algorithm and input choices persist across
	 * rebuilds; generateCombinations reads its items 1 and 2.
	 */
	private FormPanel formPanel;

	/**
	 * Replaced by a new ColumnListPanel on every mode 3 build; buildView reads its checked rows
	 * before creating the replacement.
	 */
	ColumnListPanel table;

	JPanel mainPanel;

	// # Settings
	String algorithmChoice;
	/**
	 * Copies of the form's item values taken at generation time; they are compared against
	 * localized labels, so they match only labels from the same localization.
	 */
	String inputChoice;

	private JFileChooser fileChooser;

	// # Raw data # 
	JTextArea rawDataArea;
	/**
	 * Text last loaded from a file; buildView seeds the raw data area from it, while importCsv
	 * reads the area's current text instead.
	 */
	String rawData = "";

	//Panel table
	Node presentationNode;
	/**
	 * Keyed by Integer parameter id and filled from the table's checked rows in buildView: names
	 * from column 2, normal and invalid values from columns 4 and 5 as semicolon-separated
	 * strings.
	 */
	Hashtable stringNames, integerNames, booleanNames;
	Hashtable normalStringValues, normalIntegerValues, normalBooleanValues;
	Hashtable invalidStringValues, invalidIntegerValues, invalidBooleanValues;

	//Panel content
	List paramIds, paramTypes, valueCounts;
	/**
	 * columnNames and tableValues form the result grid, tableValues indexed [row][column]. In the
	 * lists above, index j gives column j's parameter id, type code and value count; valueCounts
	 * is filled only by generateCombinations.
	 */
	String[] columnNames;
	String[][] tableValues;
	// Prerequisites
	int rowCount = 1, columnCount = 0;
	/**
	 * Size of the full combination space as reported by the generator; previewTable compares it
	 * with rowCount for pairwise output. rowCount starts and resets to 1, columnCount to 0.
	 */
	long combinationCount = 0;
	boolean partialCombinations = false;

	// -------------------------------------------------
	Vector columnValues;

	/**
	 * Outcome flags of the last generateCombinations run, cleared at its start and read by
	 * previewTable to choose an error message.
	 */
	private boolean tooManyCombinations = false;
	private boolean noCombinations = false;

	// =============================================================================================
	//  CONSTRUCTOR
	// =============================================================================================

	public ParamCombinationPanel(ResultsTabsPanel t)
	{
		super(t);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true , "[disp test det ]  ", "disp panel list constructed");

		// Parsed once here and reused by every ColumnListPanel that buildView creates.
		presentationNode = (CXmlDocumentFactory.createXMLDoc(ParamCombinationPanel.presentation)).getFirstChild();

		// radio buttons
		ButtonGroup group = new ButtonGroup();

		noneButton = new IconRadioButton(AppSettings.localization.getTerm("label.None"));
		noneButton.setEnabled(true);
		noneButton.setContentAreaFilled(false);
		noneButton.setActionCommand("none");
		noneButton.addActionListener(this);
		// None starts selected to match the initial mode value of 1.
		noneButton.setSelected(true);

		// The ButtonGroup makes the three mode buttons mutually exclusive; each reports its action
		// command to actionPerformed.
		group.add(noneButton);

		generateButton = new IconRadioButton(AppSettings.localization.getTerm("label.Generate"));
		generateButton.setEnabled(true);
		generateButton.setContentAreaFilled(false);
		generateButton.setActionCommand("create");
		generateButton.addActionListener(this);

		group.add(generateButton);

		importButton = new IconRadioButton(AppSettings.localization.getTerm("label.Import_from_CSV_Edit"));
		importButton.setEnabled(true);
		importButton.setContentAreaFilled(false);
		importButton.setActionCommand("import");
		importButton.addActionListener(this);

		group.add(importButton);

		// help button
		JButton helpButton = new JButton(ElementIconLoader.getPreloadedIcon("HELP_NOFOCUS"));
		helpButton.addMouseListener(new ToolbarButtonIconSwitcher(helpButton, ElementIconLoader.getPreloadedIcon("HELP_NOFOCUS"), ElementIconLoader.getPreloadedIcon("HELP_FOCUS")));
		helpButton.setBorder(null);
		helpButton.setBorderPainted(false); 
		helpButton.setContentAreaFilled(false);
		// The help command shows a help page through PanelNavigator and leaves the mode unchanged.
		helpButton.setActionCommand("help");
		helpButton.addActionListener(this);
		helpButton.setVisible(true);
		helpButton.setToolTipText(AppSettings.localization.getTerm("tooltip.help"));

		// combine
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		buttonPanel.add(noneButton);
		buttonPanel.add(Box.createHorizontalStrut(10));
		
		buttonPanel.add(generateButton);
		buttonPanel.add(Box.createHorizontalStrut(10));
		buttonPanel.add(importButton);
		
		buttonPanel.add(helpButton);
		buttonPanel.add(Box.createHorizontalGlue());

		rootPanel = new JPanel(new BorderLayout());
		rootPanel.setBorder(AppSettings.cellBorder);

		rootPanel.add(buttonPanel, BorderLayout.NORTH);
		// Placeholder only; buildView below clears rootPanel and installs the real main panel.
		rootPanel.add(new JPanel(), BorderLayout.CENTER);

		// With mode still 1 this yields just the button bar above an empty main panel.
		buildView();
	}

	/**
	 * Rebuilds mainPanel from scratch for the current mode and swaps it into rootPanel. Mode 1
	 * leaves it empty, mode 2 shows an editable raw data area with a footer bar, and mode 3 shows
	 * the settings form, filter panel, parameter table and footer. Each call creates new Swing
	 * components, so state held only in them, such as text typed into the raw data area, is lost
	 * unless copied into fields first.
	 */
	public void buildView() {

		long[] dummy;

		// ------------------------------------------------------------------------------------
		//  MAIN PANEL
		// ------------------------------------------------------------------------------------

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppSettings.cellBorder);


		switch (mode) {

			case 1 :
				break;

			case 2 : 

			    //Set up the file chooser.
				CCsvFilter filterC = new CCsvFilter();

				// A fresh chooser per mode 2 build, filtered to CSV files and opened in the
				// application working directory; chooseImportFile uses it, so it must run after a
				// mode 2 build.
				fileChooser = new JFileChooser(new File("data"));

				fileChooser.addChoosableFileFilter(filterC);
				fileChooser.setFileFilter(filterC);
				fileChooser.setCurrentDirectory(AppSettings.workingDir);



				// The flag value is passed to ControlBar as it stands; mode 3 passes 1024L alone.
				footerPanel = new ControlBar(4L + 1024L, this);

				// Seeded from rawData rather than from the previous area, so text typed but not
				// yet imported is dropped when the view is rebuilt.
				rawDataArea = new JTextArea(rawData);
				rawDataArea.setLineWrap(false);
				rawDataArea.setEditable(true);

				JScrollPane textScrollPane = new JScrollPane(rawDataArea);
				textScrollPane.setBackground(Color.white);
				textScrollPane.setBorder(BorderFactory.createTitledBorder(" Raw data "));

				mainPanel.add(textScrollPane, BorderLayout.CENTER);
				mainPanel.add(footerPanel.getButtonPanel(), BorderLayout.SOUTH);

				break;

			case 3 :

				Node dataCAndLC = null;
				try {
					// Reads the checked rows of the table built by the previous mode 3 view before
					// it is replaced. If no table exists yet, or any call throws, the empty catch
					// leaves dataCAndLC null and the new table is built without it.
					stringNames = table.getCheckedValuesByType((short) 1, (short) 0, (short) 2);
					integerNames = table.getCheckedValuesByType((short) 2, (short) 0, (short) 2);
					booleanNames = table.getCheckedValuesByType((short) 3, (short) 0, (short) 2);

					normalStringValues = table.getCheckedValuesByType((short) 1, (short) 0, (short) 4);
					normalIntegerValues = table.getCheckedValuesByType((short) 2, (short) 0, (short) 4);
					normalBooleanValues = table.getCheckedValuesByType((short) 3, (short) 0, (short) 4);

					invalidStringValues = table.getCheckedValuesByType((short) 1, (short) 0, (short) 5);
					invalidIntegerValues = table.getCheckedValuesByType((short) 2, (short) 0, (short) 5);
					invalidBooleanValues = table.getCheckedValuesByType((short) 3, (short) 0, (short) 5);

					String s = null;
					StringBuffer sb = new StringBuffer();

					// Writes one object element per id found in the normal-value tables, typed
					// boolean, integer or string; Hashtable key order is unspecified, so ids
					// within each type come in no fixed order.
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><objects>");

					Enumeration enumer = normalBooleanValues.keys();
					while (enumer.hasMoreElements())
					{
						sb.append("<object type=\"param\" typeAttr=\"boolean\" id=\"" + enumer.nextElement() + "\"/>");
					}

					enumer = normalIntegerValues.keys();
					while (enumer.hasMoreElements())
					{
						sb.append("<object type=\"param\" typeAttr=\"integer\" id=\"" + enumer.nextElement() + "\"/>");
					}

					enumer = normalStringValues.keys();
					while (enumer.hasMoreElements())
					{
						sb.append("<object type=\"param\" typeAttr=\"string\" id=\"" + enumer.nextElement() + "\"/>");
					}

					sb.append("</objects>");

					s = sb.toString();
					dataCAndLC = (CXmlDocumentFactory.createXMLDoc(s)).getFirstChild();

				} catch (Exception e) {
				}

				// Created only on the first mode 3 build so the user's choices survive later
				// rebuilds. Item 1 picks pairwise or all combinations, item 2 picks normal,
				// invalid or both value sets, each defaulting to its first choice;
				// generateCombinations matches the selected strings against these same localized
				// labels.
				if (formPanel == null) {

					StringBuffer formBuff = new StringBuffer();
					formBuff.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
					formBuff.append("<form>");
					formBuff.append("  <formItem type=\"string_choice\" id=\"1\" name=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Algorithm"))+"\" value=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Algorithm_pairwise_combinations"))+"\" readOnly=\"false\">");
					formBuff.append("    <choice value=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Algorithm_pairwise_combinations"))+"\"/>");
					formBuff.append("    <choice value=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Algorithm_all_combinations"))+"\"/>");
					formBuff.append("  </formItem>");
					formBuff.append("  <formItem type=\"string_choice\" id=\"2\" name=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Input_values"))+"\" value=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Input_values_only_normal"))+"\" readOnly=\"false\">");
					formBuff.append("    <choice value=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Input_values_only_normal"))+"\"/>");
					formBuff.append("    <choice value=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Input_values_only_invalid"))+"\"/>");
					formBuff.append("    <choice value=\""+CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("label.Input_values_both"))+"\"/>");
					formBuff.append("  </formItem>");
					formBuff.append("</form>");

					Node formNode = (CXmlDocumentFactory.createXMLDoc(formBuff.toString())).getFirstChild();
					formPanel = new FormPanel(parent, null, formNode);

					formPanel.getRootPanel().setPreferredSize(new CDimension(AppSettings.scaleX, 420, 84));
					formPanel.getRootPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

				}

				// Created once, like the form, so its state persists across rebuilds.
				if (settingsPanel == null) {
					// filter option flags
					dummy = new long[25];

					dummy[6] += 2097152L;
					dummy[9] += 8388608L;
					dummy[15] += 8L;
					dummy[24] += 1L;

					settingsPanel = new FilterPanel(this, dummy);
				}

				// The column list XML is fetched afresh from the reader service on every build.
				Node clData = (CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getColumnListXml())).getFirstChild();

				// Built from the shared presentation node, the freshly read column list and the id
				// list gathered above.
				table = new ColumnListPanel(parent, null, presentationNode, clData, dataCAndLC, (short) 1, (short) 3, (short) 4, (short) 5);

				// The select toggle is cleared before PanelNavigator applies it to this panel, so
				// each rebuild starts from the same toggle state.
				settingsPanel.getSelectToggle().setSelected(false);
			    PanelNavigator.toggleUnselectedNodesParamCombination(this, settingsPanel.getSelectToggle());

				footerPanel = new ControlBar(1024L, this);

				JPanel northPanel = new JPanel(new BorderLayout());

				northPanel.add(formPanel.getRootPanel(), BorderLayout.NORTH);
				northPanel.add(settingsPanel.getPanel(), BorderLayout.SOUTH);

				mainPanel.add(northPanel, BorderLayout.NORTH);
				mainPanel.add(table.getViewPanel(), BorderLayout.CENTER);
				mainPanel.add(footerPanel.getButtonPanel(), BorderLayout.SOUTH);

				break;

			default :
				break;

		}
		// ------------------------------------------------------------------------------------
		//  MAIN PANEL END
		// ------------------------------------------------------------------------------------

		rootPanel.removeAll();
		// rootPanel was emptied just before, so the button bar has to be re-added each time
		// alongside the new main panel.
		rootPanel.add(buttonPanel, BorderLayout.NORTH);
		rootPanel.add(mainPanel, BorderLayout.CENTER);
		
		// validate lays out the swapped-in components and repaint redraws them; without these
		// Swing can keep showing the old content.
		rootPanel.validate();
		rootPanel.repaint();
	}

	/**
	 * Returns the bar from the most recent mode 2 or 3 build, or null if neither mode has been
	 * built yet.
	 */
	@Override
	public ControlBar getFooterPanel() {
		return footerPanel;
	}

    public ColumnListPanel getTable() {
        return table;
    }

	/**
	 * Needs the chooser created by a mode 2 build. On approval it records the file's folder as the
	 * working directory for the next chooser, reads the whole file as UTF-8 into rawData and
	 * rebuilds the view so the raw data area shows it; a cancelled dialog changes nothing.
	 */
	@Override
	public void chooseImportFile() {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[disp test det ]  ", "opening a new import file...");

		int returnVal = fileChooser.showOpenDialog(rootPanel);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			//if so, load the file with filechooser.
			File file = fileChooser.getSelectedFile();

			AppSettings.workingDir = file.getParentFile();

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[disp test det ]  ", "chosen import file: " + file);

			rawData = CFileUtils.FileToString(file, "UTF-8");

			buildView();
		} else {
			return;
		}

	}

	/**
	 * Builds tableValues for the parameters checked in the table. It first rebuilds the view so
	 * the name and value tables reflect the current checkboxes, collects one entry per parameter
	 * in string, integer, boolean order, then either lists a single parameter's values as rows or
	 * asks a generator for an index matrix whose cell test[i][j] selects the value of parameter j
	 * for row i. It returns early with noCombinations or tooManyCombinations set and the grid left
	 * cleared.
	 */
	public void generateCombinations() {

		// # Prerequisites # 
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "#thread import #  ", "computing param table...");

		int i, j;

		tooManyCombinations = false;
		noCombinations = false;

		// Order matters: the rebuild refreshes every name and value table from the checked rows
		// before they are read below. formPanel must already exist, which holds once a mode 3 view
		// has been built.
		clearTable();
		buildView();

		paramIds = new ArrayList();
		paramTypes = new ArrayList();
		valueCounts = new ArrayList();

		// Item ids 1 and 2 are the algorithm and input-values form items defined in buildView.
		algorithmChoice = formPanel.getItemValue(1);
		inputChoice = formPanel.getItemValue(2);

		Enumeration enumer = normalStringValues.keys();

		while (enumer.hasMoreElements()) {

			int obId = (Integer)enumer.nextElement();

			paramIds.add(obId);
			paramTypes.add((short) 1);

			String[] normalValueSplit = null;
			String[] invalidValueSplit = null;

			// Missing or blank value strings count as zero values. Example: normal "a;b" and
			// invalid "x" give a count of 2, 1 or 3 for normal only, invalid only and both.
			if (normalStringValues.get(obId) != null && ((String)normalStringValues.get(obId)).trim().length() > 0) normalValueSplit = ((String)normalStringValues.get(obId)).split(";");
			else normalValueSplit = new String[0];

			if (invalidStringValues.get(obId) != null && ((String)invalidStringValues.get(obId)).trim().length() > 0) invalidValueSplit = ((String)invalidStringValues.get(obId)).split(";");
			else invalidValueSplit = new String[0];

			if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_normal"))) valueCounts.add(normalValueSplit.length);
			else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_invalid"))) valueCounts.add(invalidValueSplit.length);
			else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_both"))) valueCounts.add(normalValueSplit.length + invalidValueSplit.length);

		}

		enumer = normalIntegerValues.keys();

		while (enumer.hasMoreElements()) {

			int obId = (Integer)enumer.nextElement();

			paramIds.add(obId);
			paramTypes.add((short) 2);

			String[] normalValueSplit = null;
			String[] invalidValueSplit = null;

			if (normalIntegerValues.get(obId) != null && ((String)normalIntegerValues.get(obId)).trim().length() > 0) normalValueSplit = ((String)normalIntegerValues.get(obId)).split(";");
			else normalValueSplit = new String[0];

			if (invalidIntegerValues.get(obId) != null && ((String)invalidIntegerValues.get(obId)).trim().length() > 0) invalidValueSplit = ((String)invalidIntegerValues.get(obId)).split(";");
			else invalidValueSplit = new String[0];

			if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_normal"))) valueCounts.add(normalValueSplit.length);
			else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_invalid"))) valueCounts.add(invalidValueSplit.length);
			else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_both"))) valueCounts.add(normalValueSplit.length + invalidValueSplit.length);

		}

		enumer = normalBooleanValues.keys();

		while (enumer.hasMoreElements()) {

			int obId = (Integer)enumer.nextElement();

			paramIds.add(obId);
			paramTypes.add((short) 3);
			valueCounts.add(2); // two values : True False

		}


		// # Calculate combinations # 

		//At least one parameter has no value
		for (i = 0; i < valueCounts.size(); i++) {

			// A parameter with zero usable values leaves nothing to combine, so generation stops
			// here with noCombinations set.
			if (((Integer)valueCounts.get(i)).intValue() == 0) {
				noCombinations = true;
				return;
			}


		}

		int[] boundsValues =  CConversionUtils.listIntegerToNativeArray(valueCounts);

		// A single parameter needs no generator: each of its values becomes one row. Example:
		// normal values "a;b;c" give rowCount 3 and rows a, b, c.
		if (boundsValues.length == 1) {

			rowCount = ((Integer)valueCounts.get(0)).intValue();
			columnCount = 1;
			combinationCount = (long)rowCount;
			partialCombinations = false;

			//# Columns names #
			columnNames = new String[columnCount];
			tableValues = new String[rowCount][columnCount];

			String paramName = "";

			for (j = 0; j < columnCount; j++) {

				int paramId = (Integer)paramIds.get(j);

				// The type code picks which name table holds the column header.
				switch ((Short)paramTypes.get(j)) {

					case 1 :
						paramName = (String)stringNames.get(paramId);
						break;
					case 2 :
						paramName = (String)integerNames.get(paramId);
						break;
					case 3 :
						paramName = (String)booleanNames.get(paramId);
						break;
					default :
						break;
				}

				columnNames[j] = paramName;
			}

			//# Rows contents :# 
			String[] currentParamValues = null;

			for (i = 0; i < rowCount; i++) {

				int paramId = (Integer)paramIds.get(0);

				switch ((Short)paramTypes.get(0)) {

					case 1 :

						// Values are split again for each row; the both choice concatenates normal
						// then invalid values through joinValues, skipping blank sides.
						if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_normal"))) currentParamValues = ((String)normalStringValues.get(paramId)).split(";");
						else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_invalid"))) currentParamValues = ((String)invalidStringValues.get(paramId)).split(";");
						else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_both"))) currentParamValues = joinValues((String)normalStringValues.get(paramId), (String)invalidStringValues.get(paramId));

						break;
					case 2 :

						if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_normal"))) currentParamValues = ((String)normalIntegerValues.get(paramId)).split(";");
						else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_invalid"))) currentParamValues = ((String)invalidIntegerValues.get(paramId)).split(";");
						else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_both"))) currentParamValues = joinValues((String)normalIntegerValues.get(paramId), (String)invalidIntegerValues.get(paramId));

						break;
					case 3 :

						currentParamValues = new String[] {
							"True", "False"
						};

						break;
					default :
						break;
				}


				// Row i takes the parameter's i-th value.
				tableValues[i][0] = currentParamValues[i];

			}

		}
		else if (boundsValues.length > 1) {

			// boundsValues holds each parameter's value count in list order, for example [3, 2, 2]
			// for a string with three values, an integer with two and a boolean.
			AbstractIntMatrix matrix = null;

			if (algorithmChoice.equals(AppSettings.localization.getTerm("label.Algorithm_pairwise_combinations"))) matrix = new CoveringArrayGenerator(boundsValues, 42L);
			else if (algorithmChoice.equals(AppSettings.localization.getTerm("label.Algorithm_all_combinations"))) matrix = new CombinationGenerator(boundsValues);

			// A generator already dirty right after construction is treated as too many
			// combinations, and the grid stays cleared.
			if (matrix.isDirty()) {
				tooManyCombinations = true;
				return;
			}

			matrix.reset();

			int[][] test = matrix.getMatrix();

			// # Prerequisites # 
			rowCount = matrix.getRowCount();
			columnCount = matrix.getColumnCount();
			combinationCount = matrix.getScale();
			partialCombinations = matrix.isDirty();

			//# Columns names #
			columnNames = new String[columnCount];
			tableValues = new String[rowCount][columnCount];

			String paramName = "";

			for (j = 0; j < columnCount; j++) {

				int paramId = (Integer)paramIds.get(j);

				switch ((Short)paramTypes.get(j)) {

					case 1 :

						paramName = (String)stringNames.get(paramId);

						break;

					case 2 :

						paramName = (String)integerNames.get(paramId);

						break;

					case 3 :

						paramName = (String)booleanNames.get(paramId);

						break;

					default :
						break;
				}

				columnNames[j] = paramName;

			}

			//# Rows contents :# 
			String[] currentParamValues = null;

			for (i = 0; i < rowCount; i++) {

				for (j = 0; j < columnCount; j++) {

					int paramId = (Integer)paramIds.get(j);

					switch ((Short)paramTypes.get(j)) {

						case 1 : 

							if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_normal"))) currentParamValues = ((String)normalStringValues.get(paramId)).split(";");
							else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_invalid"))) currentParamValues = ((String)invalidStringValues.get(paramId)).split(";");
							else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_both"))) currentParamValues = joinValues((String)normalStringValues.get(paramId), (String)invalidStringValues.get(paramId));

							break;

						case 2 : 

							if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_normal"))) currentParamValues = ((String)normalIntegerValues.get(paramId)).split(";");
							else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_only_invalid"))) currentParamValues = ((String)invalidIntegerValues.get(paramId)).split(";");
							else if (inputChoice.equals(AppSettings.localization.getTerm("label.Input_values_both"))) currentParamValues = joinValues((String)normalIntegerValues.get(paramId), (String)invalidIntegerValues.get(paramId));

							break;

						case 3 : 

							currentParamValues = new String[] {
								"True", "False"
							};

							break;

						default :
							break;
					}

					try {
						// test[i][j] indexes into parameter j's value list; an index past its end
						// is traced and leaves that cell null instead of stopping the fill.
						tableValues[i][j] = currentParamValues[test[i][j]];
					}
					catch(Exception e) {
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "#thread import #  ", "error generating the combinations!");
					}

				}

			}

		}

	}

	/**
	 * Parses the raw data area as semicolon-separated text: lines starting with # or shorter than
	 * 2 characters are skipped, the first remaining line gives the column names, and each later
	 * line must have exactly that many fields. It stores the rows in tableValues, gathers each
	 * column's distinct values, then resolves every column to a stored parameter. After any error
	 * is reported, columnNames and tableValues are set to null so previewTable shows no data.
	 */
	public void importCsv() {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "#thread import #  ", "importing param table...");

		clearTable();

		paramIds = new ArrayList();
		paramTypes = new ArrayList();
		valueCounts = new ArrayList();

		boolean errorDetected = false;
		boolean headerIsRead = false; 

		Vector content;
		String cleanData ;
		String[] contentSplit;
		int i, j;

		//Set for every column set of values
		columnValues = new Vector();

		// #Separate the data!

		content = new Vector();

		// Reads the area's live text, so edits made after loading a file are imported.
		BufferedReader reader = new BufferedReader(new StringReader(rawDataArea.getText()));
		String line;

		try {

	        while ((line = reader.readLine()) != null) {

	        	cleanData = CTextUtils.replaceForbiddenCharacters(line);

				// The check runs on the cleaned line, so the length test applies after character
				// replacement.
				if ((cleanData.startsWith("#")) || (cleanData.length() < 2)) continue;

				if (headerIsRead) content.add(cleanData);
				else {

					// String.split drops trailing empty fields, so "a;b;" yields 2 columns and a
					// line made only of separators yields none, which takes the error branch.
					contentSplit = cleanData.split(";");

					if ((contentSplit != null) && (contentSplit.length >= 1)) {

						columnCount = contentSplit.length;
						columnNames = new String[columnCount];
						for (i = 0; i < contentSplit.length; i++) columnNames[i] = contentSplit[i];

					}
					else {

						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "#thread import #  ", "the header must include at least 2 columns definitions");

						CUtils.showErrorMessage(rootPanel, AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content.Params_csv_at_least_2_columns"), AppSettings.localization.getTerm("error.resolution.Provide_correctly_formatted_data"), 0);
						errorDetected = true;

						break;

					}

					headerIsRead = true;

				}
			}

			if (errorDetected) return;

			// Only data lines after the header count as rows; with no data lines the grid has zero
			// rows.
			rowCount = content.size();
			tableValues = new String[rowCount][columnCount];

			for (i = 0; i < columnCount; i++) columnValues.add(new Vector());

			for (i = 0; i < content.size(); i++) {

				contentSplit = ((String)content.get(i)).split(";");

				// Example: header "p;q" makes columnCount 2; a row "x;1" fits, while "x" or
				// "x;1;2" stops the import and shows that line in the error.
				if ((contentSplit != null) && (contentSplit.length == columnCount)) {

					for (j = 0; j < contentSplit.length; j++) {

						tableValues[i][j] = contentSplit[j];
						Vector v = (Vector)columnValues.get(j);

						// Keeps distinct values per column in first-seen order; resolveParams
						// infers the type of new parameters from them.
						if (!(v.contains(contentSplit[j]))) v.add(contentSplit[j]);

					}

				}
				else {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "#thread import #  ", "line " + (String)content.get(i) + " incompatible with the header definition");

					CUtils.showErrorMessage(rootPanel, AppSettings.localization.getTerm("error.title.Invalid_format"), "<code>" + (String)content.get(i) + "</code>", AppSettings.localization.getTerm("error.resolution.Provide_correctly_formatted_data"), 0);
					errorDetected = true;

					break;
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		//Transform values 
		if (!errorDetected && !(resolveParams())) errorDetected = true;

		if (errorDetected == true) {
			columnNames = null;
			tableValues = null;
		}

	}

	/**
	 * Maps each column name to a parameter id and type, appending to paramIds and paramTypes in
	 * column order. An existing string parameter wins over an integer one, which wins over a
	 * boolean one; ids above 0 count as found. An unknown name creates a new parameter whose type
	 * is inferred from the column's distinct values. Returns false at the first column with no
	 * values or whose insert yields no positive id, leaving the lists partly filled.
	 */
	public boolean resolveParams() {

		for (int i = 0; i < columnCount; i++) {

			String columnName = columnNames[i];

			int stringId = ServiceLocator.getReader().findIdByName("table_param_string", "param_string_name", columnName);
			int integerId = ServiceLocator.getReader().findIdByName("table_param_integer", "param_integer_name", columnName);
			int booleanId = ServiceLocator.getReader().findIdByName("table_param_boolean", "param_boolean_name", columnName);

			if (stringId > 0) {

				paramIds.add(stringId);
				paramTypes.add((short) 1);

			}
			else if (integerId > 0) {

				paramIds.add(integerId);	
				paramTypes.add((short) 2);

			}
			else if (booleanId > 0) {

				paramIds.add(booleanId);	
				paramTypes.add((short) 3);

			}
			else {

				Vector vect = (Vector)columnValues.get(i);

				if (vect.size() > 0) {


					boolean allValuesInteger = true;
					boolean allValuesBoolean = true;
					String valueStr;

					Iterator it = vect.iterator();

					while (it.hasNext()) {

						valueStr = (String)it.next();

						try {

							Integer.parseInt(valueStr);

						} catch (NumberFormatException e) {
							allValuesInteger = false;
						}

						// Only true and false in any case, 0 and 1 keep the column boolean.
						// Example: values 0 and 1 pass both tests and become boolean, values 1 and
						// 7 become integer, values a and 1 become string.
						if (!(valueStr.equalsIgnoreCase("true")) && !(valueStr.equalsIgnoreCase("false")) && !(valueStr.equals("0")) && !(valueStr.equals("1"))) allValuesBoolean = false;

						// Once both tests have failed the type can only be string, so the scan
						// stops.
						if ((allValuesBoolean == false) && (allValuesInteger == false)) break;

					}

					// The distinct values are stored as one semicolon-joined string for integer
					// and string parameters; boolean parameters are inserted with the name alone.
					String valueString = CConversionUtils.vectorToDelimitedString(vect, ";");
					int obIdParam = -1;

					if (allValuesBoolean) obIdParam = ServiceLocator.getInserter().insertBooleanParam("table_param_boolean", columnName);
					else if (allValuesInteger) obIdParam = ServiceLocator.getInserter().insertTypedParam("table_param_integer", columnName, valueString, "");
					else  obIdParam = ServiceLocator.getInserter().insertTypedParam("table_param_string", columnName, valueString, "");

					if (obIdParam <= 0) {
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "couldn't create param " + columnName + " with valid values " + valueString);
						return false;
					}

					paramIds.add(obIdParam);

					if (allValuesBoolean) paramTypes.add((short) 3);
					else if (allValuesInteger) paramTypes.add((short) 2);
					else paramTypes.add((short) 1);

				}
				else {
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Resets the result grid and counts to their defaults; the parameter lists and outcome flags
	 * keep their values.
	 */
	public void clearTable() {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "#thread import #  ", "clearing param table...");

		columnNames = null;
		tableValues = null;
		rowCount = 1;
		columnCount = 0;
		combinationCount = 0;

	}

	/**
	 * Returns the live list rather than a copy, so callers see it replaced on the next generation
	 * or import.
	 */
	public List getParamIds() {
		return paramIds;
	}


	public List getParamTypes() {
		return paramTypes;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public String[][] getTableValues() {
		return tableValues;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Concatenates normal then invalid values, splitting each on semicolons and skipping null or
	 * blank sides. Example: "a;b" and "x" give [a, b, x]; null and "x" give [x].
	 */
	private static String[] joinValues(String normal, String invalid) {
		List all = new ArrayList();
		if (normal != null && normal.trim().length() > 0) all.addAll(Arrays.asList(normal.split(";")));
		if (invalid != null && invalid.trim().length() > 0) all.addAll(Arrays.asList(invalid.split(";")));
		return (String[]) all.toArray(new String[0]);
	}



	/**
	 * Dispatches on mode; mode 1 only empties the grid.
	 */
	public void loadTable() {
		if (mode == 1) clearTable();
		else if (mode == 3) generateCombinations();
		else if (mode == 2) importCsv();
	}

	/**
	 * Loads the table for the current mode, reports generation failures first, then renders the
	 * grid with bracketed table tags for PanelNavigator.previewHtml. For pairwise generation it
	 * adds the full combination count and the share skipped: with 12 possible and 6 generated
	 * rows, (12 - 6) / 12 = 0.5 is passed for rounding.
	 */
	public void previewTable() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "#thread import #  ", "preview tables...");

		this.loadTable();

		// These flags are set only by generateCombinations; in other modes they keep the values
		// from the last generation run.
		if (tooManyCombinations) {
			CUtils.showErrorMessage(rootPanel, AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Too_many_combinations"), 0);
			return;
		}
		else if (noCombinations) {
			CUtils.showErrorMessage(rootPanel, AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.No_combination"), 0);
			return;
		}


		if ((columnNames != null) && (tableValues != null)) {

			StringBuffer sb = new StringBuffer();

			sb.append("Nb combinations: " + rowCount + "\n");

			// algorithmChoice is set only during generation, so the mode check comes first and
			// short-circuits in other modes.
			if ((mode == 3) && algorithmChoice.equals(AppSettings.localization.getTerm("label.Algorithm_pairwise_combinations"))) {

				sb.append("Nb possible combinations: " + combinationCount + "\n");
				sb.append("Pairwise algorithm saved: " + CConversionUtils.roundPercentageToString((double)(combinationCount - rowCount) /  (double)combinationCount, 2) + " of combinations\n");

			}

			sb.append("\n");

			sb.append("[table]");

			sb.append("[tr]");

			for (int i = 0; i < columnNames.length; i++)
			{
				sb.append("[th]" + columnNames[i] + "[/th]");
			}

			sb.append("[/tr]");

			for (int i = 0; i < rowCount; i++)
			{
				sb.append("[tr]");

				for (int j = 0; j < columnCount; j++)
				{
					sb.append("[td]" + tableValues[i][j] + "[/td]");
				}

				sb.append("[/tr]");
			}


			sb.append("[/table]");

			PanelNavigator.previewHtml(rootPanel, sb.toString());

		}
		else {
			CUtils.showErrorMessage(rootPanel, AppSettings.localization.getTerm("error.title.Missing_file"), AppSettings.localization.getTerm("error.content.No_data_to_display"), 0);
		}

	}

	/**
	 * Mode buttons set mode and rebuild the view without loading data; the grid is filled only by
	 * loadTable, directly or through previewTable.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		String c = e.getActionCommand();

		if (c.equals("none")) {
			mode = 1;
			buildView();
		}
		else if (c.equals("import")) {
			mode = 2;
			buildView();
		}
		else if (c.equals("create")) {
			mode = 3;
			buildView();
		}
		else if (c.equals("help")) {
			PanelNavigator.showHelp(rootPanel, AppSettings.localization.getTerm("import.csv.Datasets_1"));
		}

	}

	public boolean isTooManyCombinations() {
		return tooManyCombinations;
	}

    /**
     * Exposes the current column list, the same instance getTable returns.
     */
    @Override
    public ColumnListPanel getSelection() {
    	return table;
    }
}
