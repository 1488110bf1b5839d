/*
 * Lets the user choose a risk value from four preset bands, shown as radio buttons above a risk
 * label. The constructor preselects the band that holds the incoming risk. Each radio click sets
 * selectedValue to the middle of its band and shows it on the label. Submit writes selectedValue
 * into form item 8 of the owning requirement panel. Both submit and cancel dispose the manual risk
 * panel.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is to display the panel of risk limits when a risk field is
 * clicked It includes a standard risk field, with 4 preset values for cut-off
 * between maximum high moderate and minimum
 */
public class RiskLimitPanel extends ResultsTabsPanel implements ActionListener {
	/* panel buttons */
	protected ControlBar buttonPanel;

	FormPanel parentForm;

	com.zenrano.xstudio.gui.RiskLabel slider;

	int riskValue;
	int selectedValue;

	public RiskLimitPanel(FormPanel aParentForm, int risk) {
		super();
		parentForm = aParentForm;
		riskValue = risk;
		selectedValue = riskValue;

		buttonPanel = new ControlBar(0L + 1L + 2L, this);
		// The submit button is relabelled with the localized return term.
		buttonPanel.getSubmitButton().setText(AppSettings.localization.getTerm("button.return"));

		// The action commands max, high, moderate and min are the strings actionPerformed matches.
		IconRadioButton radioMax = new IconRadioButton(AppSettings.localization.getTerm("label.Maximum_risk"));
		radioMax.setOpaque(false);
		radioMax.setActionCommand("max");

		IconRadioButton radioHigh = new IconRadioButton(AppSettings.localization.getTerm("label.High_risk"));
		radioHigh.setOpaque(false);
		radioHigh.setActionCommand("high");

		IconRadioButton radioModerate = new IconRadioButton(AppSettings.localization.getTerm("label.Moderate_risk"));
		radioModerate.setOpaque(false);
		radioModerate.setActionCommand("moderate");

		IconRadioButton radioMin = new IconRadioButton(AppSettings.localization.getTerm("label.Minimum_risk"));
		radioMin.setOpaque(false);
		radioMin.setActionCommand("min");

		/* now set the currently selected badge according to the risk limit */
		if (riskValue >= AppSettings.applicationConfigBackup.getRiskLimitMaximum()) {
			// Bands are tested from the top: at or above the maximum limit is Maximum, then High,
			// then Moderate, and 100 or more is Minimum. Below 100 no button starts selected.
			radioMax.setSelected(true);
		} else if (riskValue >= AppSettings.applicationConfigBackup.getRiskLimitHigh()) {
			radioHigh.setSelected(true);
		} else if (riskValue >= AppSettings.applicationConfigBackup.getRiskLimitModerate()) {
			radioModerate.setSelected(true);
		} else if (riskValue >= 100) {
			radioMin.setSelected(true);
		}

		JPanel radioButtonsPanel = new JPanel(new GridLayout(0, 1));

		radioButtonsPanel.add(radioMax);
		radioButtonsPanel.add(radioHigh);
		radioButtonsPanel.add(radioModerate);
		radioButtonsPanel.add(radioMin);

		// The group lets only one of the four buttons be selected at a time.
		ButtonGroup selectionGroup = new ButtonGroup();

		selectionGroup.add(radioMax);
		selectionGroup.add(radioHigh);
		selectionGroup.add(radioModerate);
		selectionGroup.add(radioMin);

		radioMax.addActionListener(this);
		radioHigh.addActionListener(this);
		radioModerate.addActionListener(this);
		radioMin.addActionListener(this);

		/*create slider */
		slider = new com.zenrano.xstudio.gui.RiskLabel(riskValue);

		// The label starts at the incoming risk and is centered with vertical padding.
		slider.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		slider.setHorizontalAlignment(JLabel.CENTER);

		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		core.add(radioButtonsPanel, BorderLayout.NORTH);
		core.add(slider, BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);

	}

	/*
	 * button actions
	 */
	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel risk    ]  ", "canceling...");

		PanelNavigator.disposeManualRiskSetting();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel risk    ]  ", "submitting...");

		// Only requirement details and create-requirement owners are updated, through the
		// RiskFieldPanel in form item 8, with four zero shorts plus selectedValue. Any other owner
		// only gets a trace line.
		if (parentForm.getOwner() instanceof RequirementDetailsPanel) {
			((RiskFieldPanel) ((RequirementDetailsPanel) parentForm.getOwner()).getEditor().getForm().getItem(8)
					.getCore()).updateRisk((short) 0, (short) 0, (short) 0, (short) 0, selectedValue);
		} else if ((parentForm.getOwner() instanceof CreateRequirementPanel)) {
			((RiskFieldPanel) ((CreateRequirementPanel) parentForm.getOwner()).getForm().getItem(8).getCore())
					.updateRisk((short) 0, (short) 0, (short) 0, (short) 0, selectedValue);
		} else {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel risk    ]  ",
					"Cast error submit on " + parentForm.getOwner());
		}

		PanelNavigator.disposeManualRiskSetting();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		/* select a preset risk limit and set the slider value to the mid of the limits */
		if (e.getActionCommand().equals("max")) {
			// Maximum takes the midpoint of its limit and 2500, and Minimum takes the midpoint of
			// the moderate limit and 100. With integer halving and limits of 2000, 1000 and 500,
			// the bands give 2250, 1500, 750 and 300.
			selectedValue = (AppSettings.applicationConfigBackup.getRiskLimitMaximum() + 2500) / 2;
		} else if (e.getActionCommand().equals("high")) {
			selectedValue = (AppSettings.applicationConfigBackup.getRiskLimitMaximum() + AppSettings.applicationConfigBackup.getRiskLimitHigh())
					/ 2;
		} else if (e.getActionCommand().equals("moderate")) {
			selectedValue = (AppSettings.applicationConfigBackup.getRiskLimitHigh() + AppSettings.applicationConfigBackup.getRiskLimitModerate())
					/ 2;
		} else if (e.getActionCommand().equals("min")) {
			selectedValue = (AppSettings.applicationConfigBackup.getRiskLimitModerate() + 100) / 2;
		}

		// An unmatched command leaves selectedValue unchanged, and the label is set to it again.
		slider.setRisk(selectedValue);
	}
}
