/*
 * Builds a horizontal Swing row of flat, colored buttons chosen by the bits of a long mask, and
 * routes each click to the object the bar was made for. Every typed constructor delegates to the
 * mask constructor, which creates and adds the buttons, and only then stores the target. The
 * layout therefore depends on the mask alone, and the target matters only when a click arrives.
 * actionPerformed matches the event source by identity against the button fields, then dispatches
 * on the runtime type of target through instanceof chains. Fields for buttons whose bit is clear
 * stay null, and the getters pass that null through to callers.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.SolidColorIcon;

import java.awt.FlowLayout;

public class ControlBar implements BugTrackerConnector, java.awt.event.ActionListener {
    private String message = "";
    protected javax.swing.JButton cancelButton;
    protected javax.swing.JButton submitButton;
    protected javax.swing.JButton openButton;
    protected javax.swing.JButton updateButton;
    protected javax.swing.JButton hideButton;
    protected javax.swing.JButton sendInfoButton;
    protected javax.swing.JButton upgradeButton;
    protected javax.swing.JButton exitButton;
    protected javax.swing.JButton yesButton;
    protected javax.swing.JButton noButton;
    protected javax.swing.JButton previewButton;
    protected javax.swing.JButton generateButton;
    /**
     * FlowLayout places buttons in the order they are added, so the order of the if blocks in the
     * constructor is the on-screen order from left to right.
     */
    private final javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new FlowLayout());
    /**
     * Declared as Object because the constructors accept unrelated types, and actionPerformed
     * recovers the type with instanceof. It stays null when a mask-only constructor is used, and
     * then every branch guarded by instanceof does nothing.
     */
    private Object target;

    /**
     * Each typed constructor builds the buttons first through this(controls) and sets target
     * afterwards, because Java requires the this(...) call to come first.
     */
    public ControlBar(final long controls, final SettingsDialog target) {
        this(controls);
        this.target = target;
    }

    public ControlBar(final long controls, final DialogOwner target) {
        this(controls);
        this.target = target;
    }

    public ControlBar(final long controls, final ResultsTabsPanel target) {
        this(controls);
        this.target = target;
    }

    public ControlBar(final long controls, final com.zenrano.xagent.launcher.CLauncher target) {
        this(controls);
        this.target = target;
    }

    /**
     * The only typed constructor that forwards userName, which the send-info and upgrade labels
     * pass as an argument to their localized terms.
     */
    public ControlBar(final long controls, final ResultsTabsPanel target, final String userName) {
        this(controls, userName);
        this.target = target;
    }

    public ControlBar(final long controls, final BasePanel target) {
        this(controls);
        this.target = target;
    }

    /**
     * Uses an empty userName, so the send-info and upgrade terms get an empty argument.
     */
    public ControlBar(final long controls) {
        this(controls, "");
    }

    /**
     * Bits of controls: 1 cancel, 2 submit, 4 open, 8 update, 0x10 hide, 0x20 send-info, 0x40
     * upgrade, 0x80 exit, 0x100 yes, 0x200 no, 0x400 preview, 0x800 generate; other bits are
     * ignored. Each set bit creates one button, registers this bar as its listener and appends the
     * button to buttonPanel. For example, controls = 0x403 yields submit, cancel and preview, and
     * 0 yields an empty panel.
     */
    public ControlBar(final long controls, final String userName) {
        final javax.swing.JButton vLocalButton;
        String openLabel = null;
        String cancelLabel = null;
        String submitLabel = null;
        String updateLabel = null;
        String hideLabel = null;
        String sendInfoLabel = null;
        String upgradeLabel = null;
        String exitLabel = null;
        String previewLabel = null;
        String generateLabel = null;
        javax.swing.Icon icon;
        // Open is tested before every other bit, so when present it is always the leftmost button.
        if ((controls & 4L) == 4L) {
            // Labels fall back to English literals when no localization is loaded; otherwise the
            // looked-up term is upper-cased.
            openLabel = (AppSettings.localization == null? "Open" : AppSettings.localization.getTerm("button.open"));
            // The solid 150x30 icon serves as the button face, in green for accepting actions.
            icon = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 150, 30);
            openButton = new javax.swing.JButton(openLabel.toUpperCase(), icon);
            
            openButton.addActionListener(this);
            openButton.setOpaque(true);
            openButton.setForeground(java.awt.Color.white);
            openButton.setBorderPainted(false);
            // With the look-and-feel fill and the border switched off, the colored icon is the
            // only background that shows.
            openButton.setContentAreaFilled(false);
            openButton.setFocusPainted(false);
            openButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            // Centering the text both ways draws the white label over the icon rather than beside
            // it.
            openButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            openButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            openButton.setVisible(true);
            buttonPanel.add(openButton);
        }
        // Submit is built in one of two places depending on this configuration flag, tested here
        // and negated below, so exactly one of the two blocks runs. Submit therefore lands either
        // before cancel or after exit. With controls = 3, a true flag gives SUBMIT, CANCEL and a
        // false flag gives CANCEL, SUBMIT.
        if (AppSettings.applicationConfigBackup.isSubmitButtonFirst()) {
            if (((controls & 2L) == 2L)) {
                submitLabel = (AppSettings.localization == null? "Submit" : AppSettings.localization.getTerm("button.submit"));
                icon = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 150, 30);
                submitButton = new javax.swing.JButton(submitLabel.toUpperCase(), icon);
                submitButton.addActionListener(this);
                submitButton.setOpaque(true);
                submitButton.setForeground(java.awt.Color.white);
                submitButton.setBorderPainted(false);
                submitButton.setContentAreaFilled(false);
                submitButton.setFocusPainted(false);
                submitButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

                submitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
                submitButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
                submitButton.setVisible(true);
                buttonPanel.add(submitButton);
            }
        }

        // Red faces mark the cancelling actions (cancel, exit, no); open, submit, update, hide,
        // upgrade and yes are green.
        if ((controls & 1L) == 1L) {
            cancelLabel = (AppSettings.localization == null? "Cancel" : AppSettings.localization.getTerm("button.cancel"));
            icon = new SolidColorIcon(IConstantsStyle.LOGO_RED, 150, 30);
            cancelButton = new javax.swing.JButton(cancelLabel.toUpperCase(), icon);
            cancelButton.addActionListener(this);
            cancelButton.setOpaque(true);
            cancelButton.setForeground(java.awt.Color.white);
            cancelButton.setBorderPainted(false);
            cancelButton.setContentAreaFilled(false);
            cancelButton.setFocusPainted(false);
            cancelButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            cancelButton.setVisible(true);
            buttonPanel.add(cancelButton);
        }
        if ((controls & 0x80L) == 0x80L) {
            exitLabel = (AppSettings.localization == null? "Exit" : AppSettings.localization.getTerm("button.exit"));
            icon = new SolidColorIcon(IConstantsStyle.LOGO_RED, 150, 30);
            exitButton = new javax.swing.JButton(exitLabel.toUpperCase(), icon);
            exitButton.addActionListener(this);
            exitButton.setOpaque(true);
            exitButton.setForeground(java.awt.Color.white);
            exitButton.setBorderPainted(false);
            exitButton.setContentAreaFilled(false);
            exitButton.setFocusPainted(false);
            exitButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            exitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            exitButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            exitButton.setVisible(true);
            buttonPanel.add(exitButton);
        }
        // Mirror of the submit block above for the default order, with identical setup but placed
        // after cancel and exit.
        if (!AppSettings.applicationConfigBackup.isSubmitButtonFirst()) {
            if (((controls & 2L) == 2L)) {
                submitLabel = (AppSettings.localization == null? "Submit" : AppSettings.localization.getTerm("button.submit"));
                icon = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 150, 30);
                submitButton = new javax.swing.JButton(submitLabel.toUpperCase(), icon);
                submitButton.addActionListener(this);
                submitButton.setOpaque(true);
                submitButton.setForeground(java.awt.Color.white);
                submitButton.setBorderPainted(false);
                submitButton.setContentAreaFilled(false);
                submitButton.setFocusPainted(false);
                submitButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

                submitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
                submitButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
                submitButton.setVisible(true);
                buttonPanel.add(submitButton);
            }
        }
        if ((controls & 8L) == 8L) {
            updateLabel = (AppSettings.localization == null? "Update" : AppSettings.localization.getTerm("button.update"));
            icon = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 150, 30);
            updateButton = new javax.swing.JButton(updateLabel.toUpperCase(), icon);
            updateButton.addActionListener(this);
            updateButton.setOpaque(true);
            updateButton.setForeground(java.awt.Color.white);
            updateButton.setBorderPainted(false);
            updateButton.setContentAreaFilled(false);
            updateButton.setFocusPainted(false);
            updateButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            updateButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            updateButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            updateButton.setVisible(true);
            buttonPanel.add(updateButton);
        }
        // A hide click only has an effect when target is a ResultsTabsPanel; see actionPerformed.
        if ((controls & 0x10L) == 0x10L) {
            hideLabel = (AppSettings.localization == null? "Hide" : AppSettings.localization.getTerm("button.hide"));
            icon = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 150, 30);
            hideButton = new javax.swing.JButton(hideLabel.toUpperCase(), icon);

            hideButton.addActionListener(this);
            hideButton.setOpaque(true);
            hideButton.setForeground(java.awt.Color.white);
            hideButton.setBorderPainted(false);
            hideButton.setContentAreaFilled(false);
            hideButton.setFocusPainted(false);
            hideButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            hideButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            hideButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            hideButton.setVisible(true);
            buttonPanel.add(hideButton);
        }
        // Send-info keeps the default Swing look, with no icon, no custom colors and its label in
        // its original case. userName is passed to the term lookup.
        if ((controls & 0x20L) == 0x20L) {
            sendInfoLabel = (AppSettings.localization == null? "Send me some information" : AppSettings.localization.getTerm("button._send_me_information", userName));
            sendInfoButton = new javax.swing.JButton(sendInfoLabel, null);

            sendInfoButton.addMouseListener(new ToolbarButtonIconSwitcher(sendInfoButton, null, null));
            sendInfoButton.addActionListener(this);
            sendInfoButton.setVisible(true);
            buttonPanel.add(sendInfoButton);
        }
        if ((controls & 0x40L) == 0x40L) {
            upgradeLabel = (AppSettings.localization == null? "Upgrade me for free for 1 month" : AppSettings.localization.getTerm("button.upgrade_for_one_month", userName));
            // The face is 700 pixels wide instead of the usual 150, to fit this button's longer
            // label.
            icon = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 700, 30);
            upgradeButton = new javax.swing.JButton(upgradeLabel.toUpperCase(), icon);

            upgradeButton.addActionListener(this);
            upgradeButton.setOpaque(true);
            upgradeButton.setForeground(java.awt.Color.white);
            upgradeButton.setBorderPainted(false);
            upgradeButton.setContentAreaFilled(false);
            upgradeButton.setFocusPainted(false);
            upgradeButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            upgradeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            upgradeButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            upgradeButton.setVisible(true);
            buttonPanel.add(upgradeButton);
        }

        // Yes and no clicks reach target through casts to PanelCallback that are not checked, so
        // these bits assume a target of that type.
        if ((controls & 0x100L) == 0x100L) {
            String yesLabel = (AppSettings.localization == null? "Yes" : AppSettings.localization.getTerm("button.yes"));
            icon = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 150, 30);
            yesButton = new javax.swing.JButton(yesLabel.toUpperCase(), icon);
            yesButton.addActionListener(this);
            yesButton.setOpaque(true);
            yesButton.setForeground(java.awt.Color.white);
            yesButton.setBorderPainted(false);
            yesButton.setContentAreaFilled(false);
            yesButton.setFocusPainted(false);
            yesButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            yesButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            yesButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            yesButton.setVisible(true);
            buttonPanel.add(yesButton);
        }
        if ((controls & 0x200L) == 0x200L) {
            String noLabel = (AppSettings.localization == null? "No" : AppSettings.localization.getTerm("button.no"));
            icon = new SolidColorIcon(IConstantsStyle.LOGO_RED, 150, 30);
            noButton = new javax.swing.JButton(noLabel.toUpperCase(), icon);
            noButton.addActionListener(this);
            noButton.setOpaque(true);
            noButton.setForeground(java.awt.Color.white);
            noButton.setBorderPainted(false);
            noButton.setContentAreaFilled(false);
            noButton.setFocusPainted(false);
            noButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            noButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            noButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            noButton.setVisible(true);
            buttonPanel.add(noButton);
        }
        // Preview and generate use the dark-blue face; updateGenerateIcon restores that same color
        // when generate is re-enabled.
        if ((controls & 0x400L) == 0x400L) {
            previewLabel = (AppSettings.localization == null? "Preview" : AppSettings.localization.getTerm("button.preview"));
            icon = new SolidColorIcon(IConstantsStyle.COLOR_DARK_BLUE, 150, 30);
            
            previewButton = new javax.swing.JButton(previewLabel.toUpperCase(), icon);

            previewButton.addActionListener(this);
            previewButton.setOpaque(true);
            previewButton.setForeground(java.awt.Color.white);
            previewButton.setBorderPainted(false);
            previewButton.setContentAreaFilled(false);
            previewButton.setFocusPainted(false);
            previewButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            previewButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            previewButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
            previewButton.setVisible(true);
            buttonPanel.add(previewButton);
        }
        if ((controls & 0x800L) == 0x800L) {
            generateLabel = (AppSettings.localization == null? "Generate" : AppSettings.localization.getTerm("button.Generate"));
            icon = new SolidColorIcon(IConstantsStyle.COLOR_DARK_BLUE, 150, 30);
            // Built through the local vLocalButton and then stored in generateButton, the field
            // that actionPerformed compares and the getters return.
            vLocalButton = new javax.swing.JButton(generateLabel.toUpperCase(), icon);
            generateButton = vLocalButton;

            generateButton.addActionListener(this);
            generateButton.setOpaque(true);
            generateButton.setForeground(java.awt.Color.white);
            generateButton.setBorderPainted(false);
            generateButton.setContentAreaFilled(false);
            generateButton.setFocusPainted(false);
            generateButton.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);

            generateButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            generateButton.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);

            generateButton.setVisible(true);
            buttonPanel.add(generateButton);
        }
    }

    /**
     * Callers add this panel to their own container; the bar never places it anywhere itself.
     */
    public javax.swing.JPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Same panel as getButtonPanel(), under the name most callers use.
     */
    public javax.swing.JPanel getPanel() {
        return buttonPanel;
    }

    /**
     * The button the dialogs make their default (fired by Enter): submit, so null when the
     * submit bit was not set in controls.
     */
    public javax.swing.JButton getDefaultButton() {
        return submitButton;
    }

    /**
     * The submit button, under the name the move dialogs use.
     */
    public javax.swing.JButton getOkButton() {
        return submitButton;
    }

    /**
     * The submit button, under the name the delete dialogs use (their submit confirms the delete).
     */
    public javax.swing.JButton getDeleteButton() {
        return submitButton;
    }

    /**
     * Returns null when bit 1 was not set; likewise, each getter here returns null for a button
     * whose bit was clear.
     */
    public javax.swing.JButton getCancelButton() {
        return cancelButton;
    }

    public javax.swing.JButton getSubmitButton() {
        return submitButton;
    }

    public javax.swing.JButton getGenerateButton() {
        return generateButton;
    }

    @Override
    public void actionPerformed(final java.awt.event.ActionEvent e) {
        // The source is compared by reference with each button field. Fields for absent buttons
        // are null, and an ActionEvent always has a non-null source, so those fields can never
        // match. Only the first matching branch runs.
        final Object item = e.getSource();
        // Every click is traced at level 3 before dispatch.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[controlbar    ]  ", "actionPerformed()");
        if (item == cancelButton) {
            // When target matches more than one listed type, branch order decides the handler:
            // ResultsTabsPanel is tested first and DialogOwner last. A SettingsDialog target is
            // disposed rather than asked to cancel.
            if (target instanceof ResultsTabsPanel) {
                ((ResultsTabsPanel) target).cancel();
            } else if (target instanceof BasePanel) {
                ((BasePanel) target).doCancel();
            } else if (target instanceof com.zenrano.xstudio.gui.LoginScreen) {
                ((com.zenrano.xstudio.gui.LoginScreen) target).cancelLogin();
            } else
            if (target instanceof SettingsDialog) {
                ((SettingsDialog) target).disposeDialog();
            } else
            if (target instanceof DialogOwner) {
                ((DialogOwner) target).doCancel();
            }
        } else if (item == submitButton) {
            // Submit has the widest dispatch: besides the panels and dialogs, it marks any of
            // three launcher implementations as ready to be finalized. A target matching none of
            // the types is ignored silently.
            if (target instanceof ResultsTabsPanel) {
                ((ResultsTabsPanel) target).submit();
            } else if (target instanceof BasePanel) {
                ((BasePanel) target).doSubmit();
            } else if (target instanceof com.zenrano.xstudio.gui.LoginScreen) {
                ((com.zenrano.xstudio.gui.LoginScreen) target).submitLogin();
            } else if (target instanceof SettingsDialog) {
                ((SettingsDialog) target).saveSettings();
            } else
            if (target instanceof DialogOwner) {
                ((DialogOwner) target).doSubmit();
            } else if (target instanceof com.zenrano.xlauncher.tabular_manual.CLauncherImpl) {
                ((com.zenrano.xlauncher.tabular_manual.CLauncherImpl) target).setReadyToBeFinalized(true);
            } else if (target instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) {
                ((com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) target).setReadyToBeFinalized(true);
            } else if (target instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                ((com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) target).setReadyToBeFinalized(true);
            }
        } else if (item == openButton) {
            // Open and update act only on ResultsTabsPanel or BasePanel targets; any other target
            // ignores them.
            if (target instanceof ResultsTabsPanel) {
                ((ResultsTabsPanel) target).open();
            } else if (target instanceof BasePanel) {
                ((BasePanel) target).doOpen();
            }
        } else if (item == updateButton) {
            if (target instanceof ResultsTabsPanel) {
                ((ResultsTabsPanel) target).update();
            } else if (target instanceof BasePanel) {
                ((BasePanel) target).doUpdate();
            }
        } else if (item == hideButton) {
            // Hide acts only on a ResultsTabsPanel target.
            if (target instanceof ResultsTabsPanel) {
                ((ResultsTabsPanel) target).hide();
            }
        } else if (item == sendInfoButton) {
            (new SendInfoTask()).start();
        } else if (item == upgradeButton) {
            (new UpgradeRequestThread()).start();
        } else if (item == exitButton) {
            // Exit, like hide, acts only on a ResultsTabsPanel target. The send-info and upgrade
            // branches above ignore target and start a new task object on every click, so repeated
            // clicks start repeated tasks.
            if (target instanceof ResultsTabsPanel) {
                ((ResultsTabsPanel) target).exit();
            }
        } else if (item == yesButton) {
            ((PanelCallback) target).onAccept();
        } else if (item == noButton) {
            ((PanelCallback) target).onCancel();
        } else if (item == previewButton) {
            ((ParamCombinationPanel) target).previewTable();
        } else if (item == generateButton) {
            // Generate calls generateBugs and then stop on the same target, for either of two
            // panel types. The yes, no and preview branches just above cast target without
            // checking, so those bits need a PanelCallback or ParamCombinationPanel target.
            if (target instanceof GenerateBugsPanel) {
                ((GenerateBugsPanel) target).generateBugs();
                ((GenerateBugsPanel) target).stop();
            } else if (target instanceof BugGenerationPanel) {
                ((BugGenerationPanel) target).generateBugs();
                ((BugGenerationPanel) target).stop();
            }
        } else {
            // Reached only when the source matches no button field; the event is traced at level 2
            // and otherwise ignored.
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[controlbar    ]  ", "item not identified)");
        }
    }

    /**
     * Recolors the submit face grey when isEnabled is false and green when it is true, keeping the
     * current icon width and a fixed height of 30. For example, a 150-wide face becomes a 150x30
     * grey block. Only the icon changes, not the button's enabled state. It needs a bar built with
     * bit 2, because submitButton is not null-checked here.
     */
    public void updateSubmitIcon(boolean isEnabled) {
        if (isEnabled == false) {
             submitButton.setIcon(new SolidColorIcon(IConstantsStyle.COLOR_LIGHTER_GREY, submitButton.getIcon().getIconWidth(), 30));
        } else {
             submitButton.setIcon(new SolidColorIcon(IConstantsStyle.LOGO_GREEN, submitButton.getIcon().getIconWidth(), 30));
        }
    }

    /**
     * Same recoloring for generate, but guarded: on a bar built without bit 0x800 the call does
     * nothing. Re-enabling restores dark blue, the color the constructor used.
     */
    public void updateGenerateIcon(boolean isEnabled) {
        if ((generateButton != null) && (isEnabled == false)) {
             generateButton.setIcon(new SolidColorIcon(IConstantsStyle.COLOR_LIGHTER_GREY, generateButton.getIcon().getIconWidth(), 30));
        } else if ((generateButton != null) && (isEnabled == true)) {
             generateButton.setIcon(new SolidColorIcon(IConstantsStyle.COLOR_DARK_BLUE, generateButton.getIcon().getIconWidth(), 30));
        }
    }
}
