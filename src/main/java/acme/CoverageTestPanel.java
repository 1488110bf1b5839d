/*
 * Builds the coverage view for a selected test: a tabbed pane with up to three tabs, one for each
 * non-null section passed in (SUTs, requirements, specifications). Each tab stacks an HTML heading
 * label above the section's own panel. The heading's sentence is chosen from the section's
 * getLevel() count. The selected tab index is kept in the shared AppContext.coverageTabIndex:
 * stateChanged writes it, and the constructor restores it, so every new panel opens on the same
 * tab position.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// this class is used when a test is selected; displays info about coverage for that test

public class CoverageTestPanel extends BasePanel implements ChangeListener {

	/**
	 * Heading strips for each tab; a field stays null when the matching section argument is null,
	 * because no tab is built for it.
	 */
	private JPanel						sutsCoverPanel;
	private JPanel						requirementsCoverPanel;
	private JPanel						specificationsCoverPanel;

	// -------------------------------------------------------------------------

	public CoverageTestPanel(ResultsTabsPanel bp2, String title,
			SutTreeDisplayPanel sutsPanel,
			CoverageSection requirementsPanel,
			CoverageSection specificationsPanel) {

		super(bp2);

		CTraceUtils.trace((short) 4,
				AppSettings.traceLevel,
				true,
				"[disp cvg test ]  ",
				"disp panel list constructed");

		// Casts the owner to TestDetailsPanel, so this constructor throws ClassCastException for
		// any other ResultsTabsPanel subtype.
		TestNode tn = (TestNode) ((TestDetailsPanel) bp2).getTreeTableNode().getUserObject();

		// -- Now add the tab offering an option like: "Requirements", "SUTs", "Specifications"
		JTabbedPane cp2 = new JTabbedPane();
		cp2.setFont(AppContext.normalPlainFont);
		cp2.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		cp2.setBorder(AppContext.cellBorder);

		// A null section adds no tab, so tab positions shift: with sutsPanel null, requirements
		// becomes index 0 and specifications index 1.
		if (sutsPanel != null) {

			StringBuffer sb1 = new StringBuffer();
			// The CSS block is scaled by CStyleUtils.scaleCss with the scale factor and configured
			// font size before it goes into the label; the same block is repeated in all three
			// tabs, so a style change must be made in each copy.
			sb1.append("<html><head>" +
					CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
							"   <style TYPE=\"text/css\">\n" +
							"      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
							"      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
							"      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
							"      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
							"      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
							"      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
							"      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
							"      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
							"   </style>\n") +
							"</head>\n");
			// getLevel() is used as the number of covered items, and it picks both the wording and
			// the count argument.
			int size = sutsPanel.getLevel();
			// Example: level 3 gives the covering sentence with the plural SUT term and "3"; level
			// 1 uses the singular term; level 0 gives the not-covering sentence with no count; a
			// negative level appends no sentence, leaving only the style header.
			if (size > 1) { // plural
				sb1.append(AppContext.localization.getTerm("label.This_object_is_covering",
						"element.This_test",
						"element.suts",
						size + ""));
				sb1.append("<br/>");

			} else if (size == 1) { // singular
				sb1.append(AppContext.localization.getTerm("label.This_object_is_covering",
						"element.This_test",
						"element.sut",
						size + ""));
				sb1.append("<br/>");
			} else if (size == 0) { // none
				sb1.append(AppContext.localization.getTerm("label.This_object_is_not_covering", "element.This_test", "element.sut"));
			}

			sb1.append("</body></html>");

			JLabel topNote = new JLabel(sb1.toString());
			topNote.setFont(AppContext.smallPlainFont);

			// Empty border insets are top 2, left 8, bottom 8, right 4, which keeps the heading
			// text off the tab edges.
			sutsCoverPanel = new JPanel(new BorderLayout());
			sutsCoverPanel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
			sutsCoverPanel.add(topNote, BorderLayout.CENTER);

			// The heading sits NORTH and the section's panel CENTER, so the section takes all the
			// remaining height of the tab.
			JPanel mp = new JPanel(new BorderLayout());
			mp.add(sutsCoverPanel, BorderLayout.NORTH);
			mp.add(sutsPanel.getPanel(), BorderLayout.CENTER);

			cp2.add(mp,
					AppContext.localization.getTerm("element.Suts"));
		}

		// Same heading-plus-section layout as the SUT tab, using the requirement terms.
		if (requirementsPanel != null) {
			CoverageSection cp3 = requirementsPanel;

			StringBuffer sb2 = new StringBuffer();
			sb2.append("<html><head>" +
					CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
							"   <style TYPE=\"text/css\">\n" +
							"      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
							"      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
							"      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
							"      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
							"      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
							"      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
							"      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
							"      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
							"   </style>\n") +
							"</head>\n");
			int size = cp3.getLevel();
			if (size > 1) { // plural
				sb2.append(AppContext.localization.getTerm("label.This_object_is_covering",
						"element.This_test",
						"element.requirements",
						size + ""));
				sb2.append("<br/>");
			} else if (size == 1) { // singular
				sb2.append(AppContext.localization.getTerm("label.This_object_is_covering",
						"element.This_test",
						"element.requirement",
						size + ""));
				sb2.append("<br/>");
			} else if (size == 0) { // none
				sb2.append(AppContext.localization.getTerm("label.This_object_is_not_covering", "element.This_test", "element.requirement"));
			}

			sb2.append("</body></html>");

			JLabel topNote2 = new JLabel(sb2.toString());
			topNote2.setFont(AppContext.smallPlainFont);

			requirementsCoverPanel = new JPanel(new BorderLayout());
			requirementsCoverPanel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
			requirementsCoverPanel.add(topNote2, BorderLayout.CENTER);

			JPanel mp = new JPanel(new BorderLayout());
			mp.add(requirementsCoverPanel, BorderLayout.NORTH);
			mp.add(requirementsPanel.getPanel(), BorderLayout.CENTER);

			cp2.add(mp,
					AppContext.localization.getTerm("element.Requirements"));
		}

		// Same layout again, using the specification terms.
		if (specificationsPanel != null) {
			CoverageSection cp3 = specificationsPanel;

			StringBuffer sb3 = new StringBuffer();
			sb3.append("<html><head>" +
					CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
							"   <style TYPE=\"text/css\">\n" +
							"      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
							"      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
							"      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
							"      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
							"      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
							"      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
							"      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
							"      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
							"   </style>\n") +
							"</head>\n");
			int size = cp3.getLevel();
			if (size > 1) { // plural
				sb3.append(AppContext.localization.getTerm("label.This_object_is_covering",
						"element.This_test",
						"element.specifications",
						size + ""));
				sb3.append("<br/>");
			} else if (size == 1) { // singular
				sb3.append(AppContext.localization.getTerm("label.This_object_is_covering",
						"element.This_test",
						"element.specification",
						size + ""));
				sb3.append("<br/>");
			} else if (size == 0) { // none
				sb3.append(AppContext.localization.getTerm("label.This_object_is_not_covering", "element.This_test", "element.specification"));
			}

			sb3.append("</body></html>");

			JLabel topNote3 = new JLabel(sb3.toString());
			topNote3.setFont(AppContext.smallPlainFont);

			specificationsCoverPanel = new JPanel(new BorderLayout());
			specificationsCoverPanel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
			specificationsCoverPanel.add(topNote3, BorderLayout.CENTER);

			JPanel mp = new JPanel(new BorderLayout());
			mp.add(specificationsCoverPanel, BorderLayout.NORTH);
			mp.add(specificationsPanel.getPanel(), BorderLayout.CENTER);

			cp2.add(mp,
					AppContext.localization.getTerm("element.Specifications"));
		}

		// mainPanel is the inherited container that the base panel displays; the tabbed pane fills
		// it.
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppSettings.cellBorder);
		mainPanel.add(cp2, BorderLayout.CENTER);

		// The listener is registered before the stored index is restored, so a successful restore
		// fires stateChanged and writes the index back.
		cp2.addChangeListener(this);
		try {
			// If the stored index does not exist in this pane, setSelectedIndex throws and the
			// pane keeps its default tab. Example: a stored index of 2 with only two tabs built
			// leaves the first tab selected.
			cp2.setSelectedIndex(AppContext.coverageTabIndex);
		} catch (Exception ex) { // keep the default tab if the stored index is out of range
			;
		}
	}

	// -------------------------------------------------------------------------

	@Override
	public void stateChanged(final ChangeEvent ce2) {
		// Stored in a static shared by all instances, so switching tabs here decides which tab the
		// next coverage panel opens on.
		AppContext.coverageTabIndex = ((JTabbedPane) ce2.getSource()).getSelectedIndex();
	}

}

// end of CoverageTestPanel.java
// ----------------------------------------------------------------------------
