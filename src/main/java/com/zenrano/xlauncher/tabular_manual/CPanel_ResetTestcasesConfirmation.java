/*
 * Builds the content of the confirmation dialog opened by resetAllTestcases: a warning, a question
 * naming the reset status in user terms, a checkbox to clear comments as well, and a control bar.
 * Both cancel and submit record the choice on the launcher and then call disposeConfirmationDialog
 * with the stored status. That call closes the dialog and applies the reset only after a submit.
 */
package com.zenrano.xlauncher.tabular_manual;
import acme.AppSettings;

import acme.AppContext;
import acme.ResultsTabsPanel;
import acme.ControlBar;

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
 * Content lives in the inherited core panel with a border layout, the message block in the centre
 * and the control bar's panel at the bottom.
 */
public class CPanel_ResetTestcasesConfirmation extends ResultsTabsPanel {
	
	protected   JPanel                        centerPanel;
	protected   ControlBar                    controlbar;
	
	private final JCheckBox                   clearCommentsCheckBox;
	/**
	 * Kept from construction and handed back unchanged by cancel and submit, so the launcher
	 * applies the status the question showed.
	 */
	private final short                       resetStatus;
	private final CLauncherImpl               launcher;
	
	
public CPanel_ResetTestcasesConfirmation(CLauncherImpl launcher,
                                                      short         resetStatus) {
	 this.launcher
	   = launcher;
	 this.resetStatus
	   = resetStatus;
     core
       = new JPanel();
	 core.setLayout(new BorderLayout());
	 core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	 
     // The mask evaluates to 3 and is given with this panel to ControlBar, whose panel is placed
     // at the bottom of core.
     long    mask
         = 0L + 1L + 2L;
     controlbar
       = new ControlBar(mask, this);
     clearCommentsCheckBox
       = new JCheckBox(AppContext.localization.getTerm("label.Clear_comments"));
     // Non-opaque so the checkbox shows its container's background.
     clearCommentsCheckBox.setOpaque(false);
     
     JLabel warningLabel
       = new JLabel(AppContext.localization.getTerm("warning.content.About_to_reset_all_testcases_status"));
     JLabel infoLabel
       = new JLabel(AppContext.localization.getTerm("warning.question._Do_you_confirm_reset", 
                    CUtils.resultToUserString(resetStatus)));

     warningLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
     warningLabel.setIcon(ElementIconLoader.getPreloadedIcon("INFO"));
     warningLabel.setForeground(IConstantsStyle.COLOR_DARK_RED);
     infoLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
     
     JPanel clearCommentsPanel
       = new JPanel(new BorderLayout());
     clearCommentsPanel.add(warningLabel,
                            BorderLayout.NORTH);
     clearCommentsPanel.add(infoLabel,
                            BorderLayout.CENTER);
     clearCommentsPanel.add(clearCommentsCheckBox,
                            BorderLayout.SOUTH);

     core.add(clearCommentsPanel,
              BorderLayout.CENTER);
     core.add(controlbar.getPanel(),
              BorderLayout.SOUTH);
     
}


/**
 * Implementing the convention associated to the <code>ControlBar</code>
 * it follows simply the user choice, with no other consequence than an
 * assignment to the <code>launcher</code>.
 */
public void cancel() {
    CTraceUtils.trace((short) 3,
    		          AppSettings.traceLevel,
    		          true,
    		          "[panel filt ch ]  ",
    		          "canceling...");
    // Only confirmed is cleared; the comment flag keeps its last value but goes unread while
    // confirmed is false.
    launcher.setConfirmation(false);
    launcher.disposeConfirmationDialog(this.resetStatus);
}


/**
 * Implementing the convention associated to the <code>ControlBar</code>
 * it follows simply the user choice, with no other consequence than an
 * assignment to the <code>launcher</code>.
 */
public void submit() {
    CTraceUtils.trace((short) 3,
    		          AppSettings.traceLevel,
    		          true,
    		          "[panel filt ch ]  ",
    		          "submitting...");
    // Both flags are set before disposeConfirmationDialog because it reads them at once to decide
    // on the reset and the clearing of comments.
    launcher.setConfirmation(true);
    launcher.setResetAllComments(clearCommentsCheckBox.isSelected());
    launcher.disposeConfirmationDialog(this.resetStatus);
}


public ControlBar getControlbar() {
	return controlbar;
}


}
