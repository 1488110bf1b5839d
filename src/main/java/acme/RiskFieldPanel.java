package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.RiskLabel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel for a risk field.
 */
public class RiskFieldPanel
    extends FormField
    implements IConstantsStyle, ActionListener
{
    /** Risk display. Used to update risk zone. */
    private final RiskLabel riskField;
    /** UI part. */
    private final JPanel panel;

    /** FormPanel which contains us. */
    private final FormPanel formPanel;

    private short factorA;
    private short factorB;
    private short factorC;
    private short factorD;
    private int value;

    /** Initial factors. */
    private final short initialFactorA;
    private final short initialFactorB;
    private final short initialFactorC;
    private final short initialFactorD;
    /** initial value. */
    private final int initialValue;

    JButton analysisButton;
    JButton manualButton;

    /** Constructor with value. */
    public RiskFieldPanel(String riskValue, boolean readOnly, String[] factors, FormPanel formPanel)
    {
        this.formPanel = formPanel;

        // Read factors
        factorA = Short.parseShort(factors[0]);
        factorB = Short.parseShort(factors[1]);
        factorC = Short.parseShort(factors[2]);
        factorD = Short.parseShort(factors[3]);

        value = Integer.parseInt(riskValue);

        // Keep value and factors so that we could detect if it was changed or not
        initialFactorA = factorA;
        initialFactorB = factorB;
        initialFactorC = factorC;
        initialFactorD = factorD;
        initialValue = value;

        // to display RISK zone
        riskField = new RiskLabel(value);
        // Fixed preferred size
        riskField.setPreferredSize(new CDimension(AppSettings.scaleX, 140, 20));
        // Set read only if necessary
        if (readOnly) {
            riskField.setBackground(COLOR_FORM_READONLY_BG);
        }

        // ANALYSIS button
        analysisButton = new JButton(AppSettings.localization.getTerm("button.Risk_analysis_wizard"));
        analysisButton.setOpaque(false);
        analysisButton.setContentAreaFilled(false);
        analysisButton.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        analysisButton.setBorderPainted(false);
        String iconName = "ANCHOR";
        Icon icon = ElementIconLoader.getPreloadedIcon(iconName);
        analysisButton.setIcon(icon);
        analysisButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        analysisButton.setFocusPainted(false);
        analysisButton.setActionCommand("analysis");
        analysisButton.setToolTipText(AppSettings.localization.getTerm("tooltip.set_requirement_risk"));
        // Both buttons act only when the ZENRANO_ALM plugin version is known; otherwise they are
        // greyed and get no listener, so clicks do nothing.
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            analysisButton.setForeground(IConstantsStyle.COLOR_ANCHOR_UNVISITED);
            analysisButton.setEnabled(true);
            analysisButton.addActionListener(this);
        } else {
            analysisButton.setForeground(IConstantsStyle.COLOR_DIMGRAY);
            analysisButton.setEnabled(false);
        }

        // MANUAL button
        manualButton = new JButton(AppSettings.localization.getTerm("button.Set_manually"));
        manualButton.setOpaque(false);
        manualButton.setContentAreaFilled(false);
        manualButton.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        manualButton.setBorderPainted(false);
        iconName = "ANCHOR";
        icon = ElementIconLoader.getPreloadedIcon(iconName);
        manualButton.setIcon(icon);
        manualButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        manualButton.setFocusPainted(false);
        manualButton.setActionCommand("manual");
        manualButton.setToolTipText(AppSettings.localization.getTerm("tooltip.set_requirement_risk"));
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            manualButton.setForeground(IConstantsStyle.COLOR_ANCHOR_UNVISITED);
            manualButton.setEnabled(true);
            manualButton.addActionListener(this);
        } else {
            manualButton.setForeground(IConstantsStyle.COLOR_DIMGRAY);
            manualButton.setEnabled(false);
        }

        // Set in buttons panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(analysisButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(manualButton);

        // Build panel
        panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 4));
        // Layout in same panel
        panel.add(riskField, BorderLayout.WEST);
        // Read-only forms show the risk label alone; the buttons are built but never added.
        if (!readOnly) {
            panel.add(buttonPanel, BorderLayout.EAST);
        }
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public String getStringValue() {
        return "" + value;
    }

    /** Returns the risk panel container */
    public FormPanel getFormPanel() {
        return formPanel;
    }

    /** Return Risk factor A. */
    public short getFactorA() {
        return factorA;
    }

    /** Return Risk factor B. */
    public short getFactorB() {
        return factorB;
    }

    /** Return Risk factor C. */
    public short getFactorC() {
        return factorC;
    }

    /** Return Risk factor D. */
    public short getFactorD() {
        return factorD;
    }

    /** Return the value. */
    public int getValue() {
        return value;
    }

    @Override
    void setEnabled2(boolean b) {
        // Re-enabling here turns the buttons on even when the plugin is absent, overriding the
        // state set in the constructor.
        enabled = b;
        riskField.setEnabled(b);
        analysisButton.setEnabled(b);
        manualButton.setEnabled(b);
    }

    /**
     * Updates values of risk factors and risk value of current item and update RISK color accordingly.
     */
    public void updateRisk(short factorA, short factorB, short factorC, short factorD, int value) {
        // Is defined as being changed?
        if (factorA == initialFactorA &&
            factorB == initialFactorB &&
            factorC == initialFactorC &&
            factorD == initialFactorD &&
            value == initialValue) {
            required = false;
        } else {
            required = true;
        }
        // Highlight the label when changed
        if (label != null) {
            // A null background falls back to the label's default colour.
            label.setBackground((required)?COLOR_FORMITEM_BEING_EDITED_BG:null);
        }

        // Stores latest values
        this.factorA = factorA;
        this.factorB = factorB;
        this.factorC = factorC;
        this.factorD = factorD;
        // Stored after the comparison, so the check always runs against the constructor's values,
        // never the previous update.
        this.value = value;

        // Update risk component
        riskField.setRisk(value);
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Handle action listener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Risk ANALYSIS
        if ("analysis".equals(e.getActionCommand())) {
            // Both dialogs get this panel so they can call updateRisk with the result.
            PanelNavigator.showRiskAnalysis(this, factorA, factorB, factorC, factorD);
        }
        // MANUAL modification
        else if ("manual".equals(e.getActionCommand())) {
            PanelNavigator.showManualRiskSetting(this, value);
        }
    }
}
