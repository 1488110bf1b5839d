package com.zenrano.xlauncher.tabular_step_manual;

import acme.AppSettings;
import acme.ControlBar;
import acme.ResultsTabsPanel;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class which defines a panel to confirm the action of reset all testcases
 */
public class CPanel_ResetTestcasesConfirmation extends ResultsTabsPanel
{
    private final CLauncherImpl launcher;
    private final short resetResult;

    // the center panel
    protected JPanel centerPanel;

    // the control bar
    protected ControlBar controlbar;
    
    // whether all comments should also be reset
    private final JCheckBox clearCommentsCheckBox;
    
    /**
     * Constructor of the panel for confirming the testcases reset
     */
    public CPanel_ResetTestcasesConfirmation(CLauncherImpl launcher, short resetResult)
    {
        // The result chosen by the user is kept so that both cancel and submit pass it back to the
        // launcher.
        this.launcher = launcher;
        this.resetResult = resetResult;
        
        // create the core panel
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        
        // control bar
        controlbar = new ControlBar(0L + 1L + 2L, this);

        // all comments reset flag
        clearCommentsCheckBox = new JCheckBox(AppSettings.localization.getTerm("label.Clear_comments"));
        clearCommentsCheckBox.setOpaque(false);
        
        // labels: 1) main, 2) question with result
        JLabel centerTopLabel = new JLabel(AppSettings.localization.getTerm("warning.content.About_to_reset_all_testcases_status"));
        centerTopLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        centerTopLabel.setIcon(ElementIconLoader.getPreloadedIcon("INFO"));
        centerTopLabel.setForeground(IConstantsStyle.COLOR_DARK_RED);
        
        JLabel centerBottomLabel = new JLabel(AppSettings.localization.getTerm("warning.question._Do_you_confirm_reset", CUtils.resultToUserString(resetResult)));
        centerBottomLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        
        JPanel labelsPanel = new JPanel(new BorderLayout());
        labelsPanel.add(centerTopLabel, BorderLayout.NORTH);
        labelsPanel.add(centerBottomLabel, BorderLayout.CENTER);
        labelsPanel.add(clearCommentsCheckBox, BorderLayout.SOUTH);
        
        // add elements to the core panel
        core.add(labelsPanel, BorderLayout.CENTER);
        core.add(controlbar.getButtonPanel(), BorderLayout.SOUTH);
    }
    
    /**
     * Cancel
     */
    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt ch ]  ", "canceling...");
        // Confirmation is cleared before disposing, so the launcher skips the reset; the comment
        // flag is left as it was.
        launcher.setConfirmation(false);
        
        // dispose the dialog
        launcher.disposeConfirmationDialog(resetResult);
    }
    
    /**
     * Submit
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt ch ]  ", "submitting...");
        launcher.setConfirmation(true);
        // Both flags must be set before disposeConfirmationDialog, which reads them to decide
        // whether to reset results and comments.
        launcher.setResetAllComments(clearCommentsCheckBox.isSelected());
        
        // dispose the dialog
        launcher.disposeConfirmationDialog(resetResult);
    }

    // ASSESSORS - MUTATORS
    // ====================

    /**
     * @return the controlbar
     */
    public ControlBar getControlbar()
    {
        return controlbar;
    }

}
