package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.PanelNavigator;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Timetag choice of the main frame: a combo holding the labels of the known timetags
 * (AppSettings.sortedLabels, LATEST among them), "LATEST" selected at start. The label picked makes
 * its timetag the current one (AppSettings.currentTimetagId), at which the trees and the item shown
 * are read again. The create and delete timetag panels add and remove labels in it.
 */
public class VersionPanel extends JPanel {

	private final JComboBox versionCombo;

	public VersionPanel() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[version panel ]  ", "building the timetag combo...");

		versionCombo = new JComboBox();
		if (AppSettings.sortedLabels != null) {
			Iterator lLabels = AppSettings.sortedLabels.keySet().iterator();
			while (lLabels.hasNext()) {
				versionCombo.addItem(lLabels.next());
			}
		}
		versionCombo.setSelectedItem("LATEST");
		versionCombo.addItemListener(pEvent -> {
			if (pEvent.getStateChange() == ItemEvent.SELECTED) {
				AppSettings.currentTimetagId = ((Integer) AppSettings.sortedLabels.get(pEvent.getItem())).intValue();
				AppSettings.currentTimetagName = "" + pEvent.getItem();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[version panel ]  ", "current timetag: " + pEvent.getItem() + " (" + AppSettings.currentTimetagId + ")");
				PanelNavigator.refreshAllTrees(AppSettings.contentPanel);
			}
		});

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
