/*
 * Builds a tabbed view of one requirement's coverage, with a SUTs tab, a Tests tab and, when
 * present or enabled, a Specifications tab between them. At construction, each tab whose section
 * panel is supplied is built right away: an HTML header of localized sentences goes through
 * ReportChartBuilder to get a chart, and the section's list panel is placed under it. A section
 * with no panel gets a Box glue placeholder instead. When a placeholder tab is selected,
 * stateChanged asks resultsTabsPanel to compute that section's coverage for requirementFolders,
 * then swaps the placeholder for the built panel. The selected index is kept in
 * AppContext.menuCount, so the next panel of this kind opens on the same tab.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

/**
 * Registers itself as the change listener of its own tab pane, so selecting a tab can build that
 * tab's content on demand.
 */
public class RequirementCoveragePanel extends BasePanel implements ChangeListener {
	/**
	 * Kept only so that stateChanged can pass it to the resultsTabsPanel coverage loaders when a
	 * placeholder tab is opened later.
	 */
	Vector requirementFolders;

	private JPanel sutsHeaderPanel; // report chart panel
	private JPanel specificationsHeaderPanel; // report chart panel
	private JPanel testsHeaderPanel; // report chart panel
	/**
	 * Handed to createCoverageSummaryPanel together with the header text, and
	 * getSpecificationChart reads element 0 back, so element 0 stays null until a specifications
	 * header has been built.
	 */
	ChartPanel[] specificationCharts = new ChartPanel[1]; // allow cloning
	ChartPanel[] testCharts = new ChartPanel[1];          // allow cloning
	/**
	 * Captured at construction so that stateChanged can read the same node's kind, flags and
	 * counts when it builds a tab long after the tree selection may have moved.
	 */
	RequirementNode requirement;

	public RequirementCoveragePanel(ResultsTabsPanel e, String name, Vector requirementFolders, SutTreeDisplayPanel sutsFullPanel, SutTreeDisplayPanel sutsPartialPanel, SutTreeDisplayPanel sutsNotPanel, SelectableTreePanel2 specificationsPanel, SutTestPanel testsPanel) {
		super(e);
		this.requirementFolders = requirementFolders;

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp cvg req  ]  ", "disp panel list constructed");

		// The cast assumes the node's user object is a RequirementNode; any other type throws
		// ClassCastException here, before any component is built.
		RequirementNode no = (RequirementNode)e.getTreeTableNode().getUserObject();
		requirement = no;

		// panels
		JPanel sutsPanel = null;
		// Tabs are added in the order Suts, Specifications, Tests. The index saved in
		// AppContext.menuCount depends on that order, so dropping the Specifications tab moves
		// Tests from index 2 to index 1.
		JTabbedPane subPane = new JTabbedPane();
		subPane.setFont(AppContext.normalPlainFont);
		subPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		subPane.setBorder(AppContext.cellBorder);

		// The tab is built now only when both the full and partial lists exist; otherwise it gets
		// a glue placeholder that stateChanged fills in later.
		if (sutsFullPanel != null && sutsPartialPanel != null) {
			StringBuffer buf = new StringBuffer();
			// The style block is scaled by CStyleUtils.scaleCss using the screen scale and the
			// configured font size, so header text follows the user's font setting; each header
			// repeats the same block.
			buf.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n"
		    + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
		    + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"
		    + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"
		    + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
		    + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"
		    + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"
		    + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
		    + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" 
		    + "   </style>\n")+"</head>\n");

			// The sentence depends on the count. For example, a level of 3 uses the plural term
			// and passes "3", 1 uses the singular term, and 0 uses the "not covering" sentence
			// without a count. A negative level appends nothing.
			if (sutsFullPanel.getLevel() > 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_fully","element.These_requirements","element.suts", ""+sutsFullPanel.getLevel())+"<br/>");
			} else if (sutsFullPanel.getLevel() == 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_fully","element.These_requirements","element.sut",  ""+sutsFullPanel.getLevel())+"<br/>");
			} else if (sutsFullPanel.getLevel() == 0) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_not_covering_fully","element.These_requirements","element.sut")+"<br/>");
			}

			if (sutsPartialPanel.getLevel() > 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_partially","element.These_requirements","element.suts", ""+sutsPartialPanel.getLevel())+"<br/>");
			} else if (sutsPartialPanel.getLevel() == 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_partially","element.These_requirements","element.sut",  ""+sutsPartialPanel.getLevel())+"<br/>");
			} else if (sutsPartialPanel.getLevel() == 0) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_not_covering_partially","element.These_requirements","element.sut")+"<br/>");
			}
			buf.append("</body></html>");
			// The header HTML and the full, partial and not-covered levels all go to the chart
			// builder, so the chart and the sentences above it are based on the same counts.
			sutsHeaderPanel = ReportChartBuilder.createCoverageChartPanel(buf.toString(), sutsFullPanel.getLevel(), sutsPartialPanel.getLevel(), sutsNotPanel.getLevel());

			// Each list panel is wrapped in its own BorderLayout panel at CENTER so that it fills
			// its sub-tab.
			JPanel fullPanel = new JPanel(new BorderLayout());
			fullPanel.add(sutsFullPanel.getPanel(), BorderLayout.CENTER);

			JPanel partialPanel = new JPanel(new BorderLayout());
			partialPanel.add(sutsPartialPanel.getPanel(), BorderLayout.CENTER);

			JPanel notPanel = new JPanel(new BorderLayout());
			notPanel.add(sutsNotPanel.getPanel(), BorderLayout.CENTER);

			JTabbedPane subPane2 = new JTabbedPane();
			subPane2.setFont(AppContext.normalPlainFont);
			subPane2.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
			// The nested pane gets a small empty border instead of the cell border used by the
			// outer pane.
			subPane2.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
			subPane2.add(fullPanel, AppContext.localization.getTerm("label.Fully_Covered"));
			subPane2.add(partialPanel, AppContext.localization.getTerm("label.Partially_Covered"));
			subPane2.add(notPanel, AppContext.localization.getTerm("label.Not_Covered"));

			sutsPanel = new JPanel(new BorderLayout());
			sutsPanel.add(sutsHeaderPanel,BorderLayout.NORTH);
			sutsPanel.add(subPane2,BorderLayout.CENTER);

			subPane.add(sutsPanel, AppContext.localization.getTerm("element.Suts"));
		} else {
			// Box.createGlue returns a Box.Filler, which is exactly what stateChanged tests for to
			// tell that a tab has not been loaded yet.
			subPane.add(Box.createGlue(), AppContext.localization.getTerm("element.Suts"));
		}

		// specifications
		JPanel specificationPanel = null;
		if (specificationsPanel != null) {
			StringBuffer buf = new StringBuffer();
			buf.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n"
		    + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
		    + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"
		    + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"
		    + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
		    + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"
		    + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"
		    + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
		    + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" 
		    + "   </style>\n")+"</head>\n");
			// This sentence is always written, with "~" followed by the requirement kind and the
			// number of specifications. A level of 0 or less adds no second sentence here, unlike
			// the SUTs header.
			buf.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered_links","element.These_requirements", "element.some_specifications","~"+no.getKind(), ""+no.getNbSpecifications())+"<br/>");
			if (specificationsPanel.getLevel() > 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.specifications", ""+specificationsPanel.getLevel())+"<br/>");
			} else if (specificationsPanel.getLevel() == 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.specification", ""+specificationsPanel.getLevel())+"<br/>");
			}
			buf.append("</body></html>");
			// The kind goes to the summary panel along with specificationCharts, which is the slot
			// that getSpecificationChart reads.
			specificationsHeaderPanel = ReportChartBuilder.createCoverageSummaryPanel(buf.toString(), no.getKind(), specificationCharts);

			specificationPanel = new JPanel(new BorderLayout());
			specificationPanel.add(specificationsHeaderPanel,BorderLayout.NORTH);
			specificationPanel.add(specificationsPanel.getPanel(), BorderLayout.CENTER);
			subPane.add(specificationPanel, AppContext.localization.getTerm("element.Specifications"));
		} else {
			// With no specifications panel, a placeholder tab is added only when specifications
			// are enabled in the lifecycle. Otherwise the pane has two tabs, and a saved index of
			// 2 is out of range.
			if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				subPane.add(Box.createGlue(), AppContext.localization.getTerm("element.Specifications"));
			}
		}

		// tests
		int nbTests = 0;
		JPanel testPanel = null;
		if (testsPanel != null) {
			short s;
			CoverageSection st;
			// The value shown and charted for tests is the requirement's flags when specifications
			// are in the lifecycle, and its kind otherwise; the same choice is repeated in
			// stateChanged.
			if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				s = no.getFlags();
			} else {
				s = no.getKind();
			}
			// Assigning testsPanel to a CoverageSection variable compiles only because
			// SutTestPanel is a CoverageSection, and getLevel is then called through that type.
			st = testsPanel;
			StringBuffer buf = new StringBuffer();
			buf.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n"
		    + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
		    + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"
		    + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"
		    + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
		    + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"
		    + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"
		    + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
		    + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" 
		    + "   </style>\n")+"</head>\n");
			// This uses the same "~" prefix as the specifications header, but with the
			// flags-or-kind value s and the requirement's test count.
			buf.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered_links","element.These_requirements", "element.some_tests","~"+s, ""+no.getNbTests())+"<br/>");
			if (st.getLevel() > 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.tests", ""+st.getLevel())+"<br/>");
			} else if (st.getLevel() == 1) {
				buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.test", ""+st.getLevel())+"<br/>");
			}
			buf.append("</body></html>");

			// The value s, not always the kind, goes to the chart, and the chart is stored through
			// testCharts for getTestChart.
			testsHeaderPanel = ReportChartBuilder.createCoverageSummaryPanel(buf.toString(), s, testCharts);

			testPanel = new JPanel(new BorderLayout());
			testPanel.add(testsHeaderPanel, BorderLayout.NORTH);
			testPanel.add(testsPanel.getPanel(), BorderLayout.CENTER);

			subPane.add(testPanel, AppContext.localization.getTerm("element.Tests"));
		} else {
			subPane.add(Box.createGlue(), AppContext.localization.getTerm("element.Tests"));
		}

		// mainPanel is not declared in this class, so it comes from BasePanel, and it is what gets
		// shown for this panel.
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.cellBorder);
		mainPanel.add(subPane, BorderLayout.CENTER);
		// The listener is attached before the saved index is restored, so restoring an index that
		// differs from the current selection fires stateChanged and loads a placeholder tab at
		// once. Restoring index 0, which is already selected, fires no event.
		subPane.addChangeListener(this);

		try {
			// An index past the last tab makes JTabbedPane throw IndexOutOfBoundsException, which
			// is swallowed, so the first tab stays selected. For example, a saved 2 with only two
			// tabs does this.
			subPane.setSelectedIndex(AppContext.menuCount);
		} catch (Exception ae) {
		}
	}

	/**
	 * Each header getter returns null until its tab has been built, either at construction or in
	 * stateChanged.
	 */
	public JPanel getSutsHeaderPanel() {
		return sutsHeaderPanel;
	}

	public JPanel getSpecificationsHeaderPanel() {
		return specificationsHeaderPanel;
	}

	public JPanel getTestsHeaderPanel() {
		return testsHeaderPanel;
	}

	/**
	 * This passes whatever specificationCharts holds at element 0 to
	 * ReportChartBuilder.cloneChartPanel, which is null until a specifications header has been
	 * built.
	 */
	public ChartPanel getSpecificationChart() {
		return ReportChartBuilder.cloneChartPanel(specificationCharts[0]);
	}

	/**
	 * This works like getSpecificationChart but reads the testCharts slot, which is filled only
	 * once a tests header exists.
	 */
	public ChartPanel getTestChart() {
		return ReportChartBuilder.cloneChartPanel(testCharts[0]);
	}

	/*
	 * change view
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// lazy loading: reload panel from listed nodes
		JTabbedPane subPane = (JTabbedPane)e.getSource();
		// The index is saved on every change, including to tabs that are already loaded, so the
		// next panel of this kind reopens on the last tab viewed.
		AppContext.menuCount = subPane.getSelectedIndex();

		// A placeholder tab is loaded whatever the loading method, as the panels are not supplied
		// at construction.
		{

			int idx = subPane.getSelectedIndex();
			Component c = subPane.getComponentAt(idx);
			// Only a placeholder triggers loading. Once setComponentAt has swapped in a real
			// panel, selecting that tab again rebuilds nothing.
			if (c instanceof Box.Filler) {
				String menuName = subPane.getTitleAt(idx);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ", "======> \"" + menuName + "\" loading from " + this.getClass().getName() + "...");
				// Listeners are cleared with CUtils before the tab content is replaced, and this
				// panel is added back at the end, so the rebuild runs with no listener attached to
				// subPane.
				CUtils.removeAllListeners(subPane);
				// The tab is identified by its localized title, compared against the same terms
				// used when the tabs were added, so both places must use identical keys.
				if (menuName.equals(AppContext.localization.getTerm("element.Suts"))) {
					// The loader runs with the stored folders before the three getters read the
					// SUT panels back from resultsTabsPanel.
					resultsTabsPanel.getRequirementFolderCoverage_Sut(requirementFolders);
					SutTreeDisplayPanel sutsFullPanel = this.resultsTabsPanel.getSutsFullPanel();
					SutTreeDisplayPanel sutsPartialPanel = this.resultsTabsPanel.getSutsPartialPanel();
					SutTreeDisplayPanel sutsNotPanel = this.resultsTabsPanel.getSutsNotPanel();
					// If either list is still missing, the glue stays in place. Since the listener
					// is re-added below, selecting the tab again retries the load.
					if (sutsFullPanel != null && sutsPartialPanel != null) {
						StringBuffer buf = new StringBuffer();
						buf.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n"
					    + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
					    + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"
					    + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"
					    + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
					    + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"
					    + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"
					    + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
					    + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" 
					    + "   </style>\n")+"</head>\n");
						if (sutsFullPanel.getLevel() > 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_fully", "element.These_requirements", "element.suts", "" +sutsFullPanel.getLevel())+"<br/>");
						} else if (sutsFullPanel.getLevel() == 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_fully", "element.These_requirements", "element.sut" , "" +sutsFullPanel.getLevel())+"<br/>");
						} else if (sutsFullPanel.getLevel() == 0) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_not_covering_fully",	"element.These_requirements", "element.sut")+"<br/>");
						}
						if (sutsPartialPanel.getLevel() > 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_partially","element.These_requirements", "element.suts", "" +sutsPartialPanel.getLevel())+"<br/>");
						} else if (sutsPartialPanel.getLevel() == 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covering_partially","element.These_requirements", "element.sut", "" +sutsPartialPanel.getLevel())+"<br/>");
						} else if (sutsPartialPanel.getLevel() == 0) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_not_covering_partially","element.These_requirements", "element.sut")+"<br/>");
						}
						buf.append("</body></html>");
						// This is the same header and chart as in the constructor, and it also
						// replaces the sutsHeaderPanel field so that getSutsHeaderPanel returns
						// the new header.
						sutsHeaderPanel = ReportChartBuilder.createCoverageChartPanel(buf.toString(), sutsFullPanel.getLevel(), sutsPartialPanel.getLevel(), sutsNotPanel.getLevel());

						JPanel fullPanel = new JPanel(new BorderLayout());
						fullPanel.add(sutsFullPanel.getPanel(), BorderLayout.CENTER);

						JPanel partialPanel = new JPanel(new BorderLayout());
						partialPanel.add(sutsPartialPanel.getPanel(), BorderLayout.CENTER);

						JPanel notPanel = new JPanel(new BorderLayout());
						notPanel.add(sutsNotPanel.getPanel(), BorderLayout.CENTER);

						JTabbedPane subPane2 = new JTabbedPane();
						subPane2.setFont(AppContext.normalPlainFont);
						subPane2.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
						subPane2.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
						subPane2.add(fullPanel, AppContext.localization.getTerm("label.Fully_Covered"));
						subPane2.add(partialPanel, AppContext.localization.getTerm("label.Partially_Covered"));
						subPane2.add(notPanel, AppContext.localization.getTerm("label.Not_Covered"));

						JPanel sutsPanel = new JPanel(new BorderLayout());
						sutsPanel.add(sutsHeaderPanel,BorderLayout.NORTH);
						sutsPanel.add(subPane2,BorderLayout.CENTER);

						// The new panel replaces the glue at the same index, so the tab keeps its
						// position and title.
						subPane.setComponentAt(idx, sutsPanel);
					}
				} else if (menuName.equals(AppContext.localization.getTerm("element.Specifications"))) {
					// The specifications branch is reached only if a Specifications placeholder
					// tab was added, which happens when specifications are enabled in the
					// lifecycle.
					resultsTabsPanel.getRequirementFolderCoverage_Spec(requirementFolders);
					SelectableTreePanel2 specificationsPanel = this.resultsTabsPanel.getCoveredSpecificationsPanel();
					if (specificationsPanel != null) {
						StringBuffer buf = new StringBuffer();
						buf.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n"
					    + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
					    + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"
					    + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"
					    + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
					    + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"
					    + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"
					    + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
					    + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" 
					    + "   </style>\n")+"</head>\n");

						// This reads the requirement field saved at construction, since the
						// constructor's local node is not available here.
						buf.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered_links","element.These_requirements", "element.some_specifications","~"+requirement.getKind(), ""+requirement.getNbSpecifications())+"<br/>");
						if (specificationsPanel.getLevel() > 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.specifications", "" +specificationsPanel.getLevel())+"<br/>");
						} else if (specificationsPanel.getLevel() == 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.specification", "" +specificationsPanel.getLevel())+"<br/>");
						}
						buf.append("</body></html>");

						// This overwrites specificationsHeaderPanel and reuses the same
						// specificationCharts slot that getSpecificationChart clones from.
						specificationsHeaderPanel = ReportChartBuilder.createCoverageSummaryPanel(buf.toString(), requirement.getKind(), specificationCharts);

						JPanel specificationPanel = new JPanel(new BorderLayout());
						specificationPanel.add(specificationsHeaderPanel,BorderLayout.NORTH);
						specificationPanel.add(specificationsPanel.getPanel(),BorderLayout.CENTER);
						subPane.setComponentAt(idx, specificationPanel);
					}
				} else if (menuName.equals(AppContext.localization.getTerm("element.Tests"))) {
					resultsTabsPanel.getRequirementFolderCoverage_Test(requirementFolders);
					SutTestPanel testsPanel = this.resultsTabsPanel.getCoveredTestsPanel();
					if (testsPanel != null) {
						int nbTests = 0;
						short s;
						CoverageSection st;
						// This repeats the constructor's rule: flags when specifications are in
						// the lifecycle, and kind otherwise.
						if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
							s = requirement.getFlags();
						} else {
							s = requirement.getKind();
						}
						st = testsPanel;
						StringBuffer buf = new StringBuffer();
						buf.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n"
					    + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
					    + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"
					    + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"
					    + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
					    + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"
					    + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"
					    + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
					    + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" 
					    + "   </style>\n")+"</head>\n");

						buf.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered_links","element.These_requirements", "element.some_tests","~"+s, ""+requirement.getNbTests())+"<br/>");
						if (st.getLevel() > 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.tests", ""+st.getLevel())+"<br/>");
						} else if (st.getLevel() == 1) {
							buf.append(AppContext.localization.getTerm("label.These_objects_are_covered_by","element.These_requirements","element.test", ""+st.getLevel())+"<br/>");
						}
						buf.append("</body></html>");

						// This reuses the testCharts slot, so getTestChart is based on the header
						// built here.
						testsHeaderPanel = ReportChartBuilder.createCoverageSummaryPanel(buf.toString(), s, testCharts);

						JPanel testPanel = new JPanel(new BorderLayout());
						testPanel.add(testsHeaderPanel,BorderLayout.NORTH);
						testPanel.add(testsPanel.getPanel(),BorderLayout.CENTER);

						// This replaces the Tests placeholder in place, at the index that was just
						// selected.
						subPane.setComponentAt(idx, testPanel);
					}
				}
				// The listener is re-added whether or not a panel was built, so later tab changes
				// are tracked again.
				subPane.addChangeListener(this);
				ResultsTabsPanel.printTabbedPanecontent(subPane);
			}
		}
	}

	/* the coverage charts in report track order: by specifications, by tests */

	public ChartPanel getFirstCoverageChart() {
		// This delegates to getSpecificationChart, so it is based on the specificationCharts slot
		// even when no specifications tab exists.
		return getSpecificationChart();
	}

	public ChartPanel getSecondCoverageChart() {
		// This delegates to getTestChart, so it depends on the testCharts slot having been filled
		// by a tests header.
		return getTestChart();
	}
}
