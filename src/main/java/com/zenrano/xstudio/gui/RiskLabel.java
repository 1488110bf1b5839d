/*
 * Bold, left-aligned label that turns a numeric risk score into an icon, localized text, a colour
 * and a tooltip. The constructor calls setRisk for the first value, and later calls to setRisk
 * reclassify the same label.
 */
package com.zenrano.xstudio.gui;
import acme.AppSettings;

import acme.BugTrackerConnector;
import acme.AppContext;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class RiskLabel extends JLabel implements BugTrackerConnector, IConstantsResults {

    private int risk;

    public RiskLabel(int risk) {
        setRisk(risk);
        setFont(AppContext.normalBoldFont);
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    /**
     * Stores the score, then applies the first band it reaches, reading the three limits from the
     * configuration on every call.
     */
    public void setRisk(int risk) {
        this.risk = risk;

        // Checks run from the maximum limit downward and stop at the first one met, so the
        // configured limits must descend for every band to be reachable.
        if (risk >= AppContext.applicationConfigBackup.getRiskLimitMaximum()) {
            setIcon(ElementIconLoader.getPreloadedIcon("RISK_BLACK"));
            setText(AppContext.localization.getTerm("label.Maximum_risk"));
            setForeground(IConstantsStyle.COLOR_RISK_MAXIMUM);
            setToolTipText(AppContext.localization.getTerm("label.tooltip.Maximum_risk"));
        } else if (risk >= AppContext.applicationConfigBackup.getRiskLimitHigh()) {
            setIcon(ElementIconLoader.getPreloadedIcon("RISK_RED"));
            setText(AppContext.localization.getTerm("label.High_risk"));
            setForeground(IConstantsStyle.COLOR_RISK_HIGH);
            setToolTipText(AppContext.localization.getTerm("label.tooltip.High_risk"));
        } else if (risk >= AppContext.applicationConfigBackup.getRiskLimitModerate()) {
            setIcon(ElementIconLoader.getPreloadedIcon("RISK_AMBER"));
            setText(AppContext.localization.getTerm("label.Moderate_risk"));
            setForeground(IConstantsStyle.COLOR_RISK_MODERATE);
            setToolTipText(AppContext.localization.getTerm("label.tooltip.Moderate_risk"));
        } else if (risk >= 100) {
            setIcon(ElementIconLoader.getPreloadedIcon("RISK_GREEN"));
            setText(AppContext.localization.getTerm("label.Minimum_risk"));
            setForeground(IConstantsStyle.COLOR_RISK_MINIMUM);
            setToolTipText(AppContext.localization.getTerm("label.tooltip.Minimum_risk"));
        } else if (risk >= 0) {
            setIcon(ElementIconLoader.getPreloadedIcon("RISK_NOTSET"));
            setText(AppContext.localization.getTerm("label.Not_set_risk"));
            setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
            setToolTipText(AppContext.localization.getTerm("label.tooltip.Not_set_risk"));
        } else {
            // Negative scores get the EMPTY icon, and only the icon is changed in this branch.
            setIcon(ElementIconLoader.getPreloadedIcon("EMPTY"));
        }

    }

}
