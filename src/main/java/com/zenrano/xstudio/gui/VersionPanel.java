package com.zenrano.xstudio.gui;

import acme.AppSettings;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.FlowLayout;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Timetag choice of the main frame: a combo holding the labels of the known timetags
 * (AppSettings.sortedLabels), "LATEST" selected at start. The create and delete timetag panels add
 * and remove labels in it.
 */
public class VersionPanel extends JPanel {

	private final JComboBox versionCombo;

	public VersionPanel() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[version panel ]  ", "building the timetag combo...");

		versionCombo = new JComboBox();
		// sortedLabels is read from the server at login; before that the combo stays empty.
		if (AppSettings.sortedLabels != null) {
			Iterator lLabels = AppSettings.sortedLabels.keySet().iterator();
			while (lLabels.hasNext()) {
				versionCombo.addItem(lLabels.next());
			}
		}
		versionCombo.setSelectedItem("LATEST");

		add(new JLabel(AppSettings.localization.getTerm("element.Timetag")));
		add(versionCombo);
	}

	/**
	 * @return JComboBox the combo of the timetag labels
	 */
	public JComboBox getVersionCombo() {
		return versionCombo;
	}
}
