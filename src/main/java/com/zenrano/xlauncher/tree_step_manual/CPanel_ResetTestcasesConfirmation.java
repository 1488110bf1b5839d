/*
 * A confirmation panel for setting every testcase of the session to one result status. It shows a
 * warning, a question naming that status and a checkbox for clearing comments. Submit records
 * confirmation and the checkbox state on the launcher; cancel records rejection. Both then call
 * disposeConfirmationDialog(), which closes the dialog and applies the reset only when confirmed.
 */
package com.zenrano.xlauncher.tree_step_manual;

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

public class CPanel_ResetTestcasesConfirmation extends ResultsTabsPanel
{
  /**
   * The launcher receives the confirmation flags and the closing callback.
   */
  private final CLauncherImpl launcher;
  /**
   * The same status is shown in the question and passed back on closing.
   */
  private final short resultStatus;

  protected JPanel centerPanel;
  protected ControlBar controlbar;

  /**
   * Its state is read only on submit, as the launcher's choice to clear comments.
   */
  private final JCheckBox clearCommentsCheckBox;

  public CPanel_ResetTestcasesConfirmation(CLauncherImpl _launcher,short _resultStatus)
  {
    launcher=_launcher;
    resultStatus=_resultStatus;

    core=new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

    controlbar=new ControlBar(0L+1L+2L,this);

    clearCommentsCheckBox=new JCheckBox(AppSettings.localization.getTerm("label.Clear_comments"));
    clearCommentsCheckBox.setOpaque(false);

    //-------------------------------------------------------------------------------------------------------
    // warning and confirmation question
    //-------------------------------------------------------------------------------------------------------
    JLabel label1=new JLabel(AppSettings.localization.getTerm("warning.content.About_to_reset_all_testcases_status"));
    label1.setBorder(BorderFactory.createEmptyBorder(10,5,5,5));
    label1.setIcon(ElementIconLoader.getPreloadedIcon("INFO"));
    label1.setForeground(IConstantsStyle.COLOR_DARK_RED);
    // The question embeds the user-facing name of the chosen result status.
    JLabel label2=new JLabel(AppSettings.localization.getTerm("warning.question._Do_you_confirm_reset",CUtils.resultToUserString(resultStatus)));
    label2.setBorder(BorderFactory.createEmptyBorder(5,5,10,5));

    JPanel infoPanel=new JPanel(new BorderLayout());
    infoPanel.add(label1,BorderLayout.NORTH);
    infoPanel.add(label2,BorderLayout.CENTER);
    infoPanel.add(clearCommentsCheckBox,BorderLayout.SOUTH);

    core.add(infoPanel,BorderLayout.CENTER);
    core.add(controlbar.getButtonPanel(),BorderLayout.SOUTH);
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel filt ch ]  ","canceling...");
    // The flag must be set before the callback, because disposeConfirmationDialog() reads it to
    // skip the reset.
    launcher.setConfirmation(false);
    launcher.disposeConfirmationDialog(resultStatus);
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel filt ch ]  ","submitting...");
    launcher.setConfirmation(true);
    // Both flags are set before the callback so the reset uses the user's choices.
    launcher.setResetAllComments(clearCommentsCheckBox.isSelected());
    launcher.disposeConfirmationDialog(resultStatus);
  }

  public ControlBar getControlbar()
  {
    return controlbar;
  }
}
