/*
 * Shows a non-modal window for a sequence of prompts: a timestamped log on the left of a split
 * pane, and on the right a header, an HTML body with an optional comment field, and two rows of
 * icon buttons chosen by a bit mask. The first showDialog call builds and shows the whole window.
 * Later calls rebuild the log, header, body and buttons inside the same split pane, restoring the
 * divider to where it was. Pressing a button stores that button's code as the result and saves the
 * window's location, size and divider position, which the getters expose so a caller can read the
 * choice and reuse the geometry. A Swing timer drives a CountdownTimerListener every 50
 * milliseconds, and finish or closeDialog stop it, disable the buttons and switch the header icon
 * to the alarm-off image.
 */
package acme;

import com.zenrano.xcommon.IConstantsLog;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CSplitPaneUI;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Standard Dialog window
 */
public class MessageDialog extends JDialog implements IConstantsLog, IConstantsResults, ActionListener {
    
    /**
     * Information of the dialog
     */
    private String title;
    /**
     * Plain text of the current prompt; buildLog adds it to the log with a timestamp on every
     * build or refresh.
     */
    private String message;
    private String headerText;
    /**
     * HTML markup rendered read-only in the body's JEditorPane.
     */
    private String bodyHtml;
    /**
     * Bit mask choosing the buttons. Bits 1, 2, 4, 8, 16 and 32 select tool-row buttons, bits
     * 0x100 through 0x80000 select action-row buttons, and -1 means no buttons at all.
     */
    private int buttonFlags;
    /**
     * When true, buildBody adds a comment text field under the HTML body.
     */
    private boolean commentEnabled;

    /**
     * Dialog widgets
     */
    private JLabel headerLabel;
    private JLabel timerIconLabel;
    private JLabel timerLabel;
    private JPanel headerPanel;
    private JPanel logPanel;
    private JScrollPane logScroll;
    private JScrollPane bodyScroll;
    /**
     * Created only when a dialog is built with comments enabled, and kept after that, so
     * getComment returns null only until the first such dialog.
     */
    private JTextField commentField;
    private JPanel bodyPanel;    
    private JPanel actionButtonPanel;
    private JPanel toolButtonPanel;
    private JPanel southPanel;
    private JPanel contentPanel;
    /**
     * Hidden when the window is built; other code reaches it through getProgressBar.
     */
    private JProgressBar progressBar;
    /**
     * Created once in buildLayout; refreshLayout and refreshButtons swap its children rather than
     * replacing it.
     */
    private JSplitPane splitPane;
    // Tool buttons
    private JButton previousTestButton;
    private JButton previousTestcaseButton;
    private JButton rewindButton;
    private JButton nextTestcaseButton;
    private JButton nextTestButton;
    private JButton pauseButton;
    private JButton resumeButton;
    // Action buttons
    private JButton yesButton;
    private JButton noButton;
    private JButton submitButton;
    private JButton cancelButton;
    // Standard buttons   
    private JButton doneButton;
    private JButton continueButton;
    // Result buttons
    private JButton resultSuccessButton;
    private JButton resultFailureButton;
    private JButton resultNotExecutedButton;
    private JButton resultNotExecutableButton;
    // Bug buttons
    private JButton createBugsButton;
    private JButton linkToBugsButton;
    
    /**
     * FocusCode
     */
    private int focusCode;
    
    /**
     * Log Information
     */
    protected Vector log;
    /**
     * Stored by showDialog and returned by getMode. createButtons takes its own mode argument
     * instead of reading this field.
     */
    private int mode;
    
    /**
     * Countdown timer
     */
    private Timer timer;
    
    /**
     * Timer Icon
     */
    private static ImageIcon timerIcon;
    /**
     * Static, so every constructor call reassigns these icons for all instances.
     */
    private static ImageIcon alarmOffIcon;
    private static ImageIcon alarmOnIcon;
    
    /**
     * Icons for toolbar
     */
    private static ImageIcon previousStepIcon;
    /**
     * previousStepIcon marks older log entries and currentStepIcon marks the newest one in
     * buildLog.
     */
    private static ImageIcon currentStepIcon;
    private static ImageIcon previousTestIcon;
    private static ImageIcon previousIcon;
    private static ImageIcon rewindIcon;
    private static ImageIcon nextIcon;
    private static ImageIcon nextTestIcon;
    private static ImageIcon pauseIcon;
    private static ImageIcon resumeIcon;
    private static ImageIcon yesIcon;
    private static ImageIcon noIcon;
    private static ImageIcon submitIcon;
    private static ImageIcon cancelIcon;
    private static ImageIcon doneIcon;
    private static ImageIcon continueIcon;
    private static ImageIcon resultSuccessIcon;
    private static ImageIcon resultFailureIcon;
    private static ImageIcon resultNotExecutedIcon;
    private static ImageIcon resultNotExecutableIcon;
    private static ImageIcon createBugsIcon;
    private static ImageIcon linkToBugsIcon;
    
    /**
     * Dialog Timer
     */
    private CountdownTimerListener dialogTimer;
    
    /**
     * Dialog result/status of the dialog
     */
    private int result;    
    
    /**
     * Timer pause/resume
     */
    private int startMillis;
    
    /**
     * Dialog dimension and location
     */
    private boolean built;
    /**
     * Set by the first startTimer call, so later calls restart the same listener and Swing Timer
     * instead of creating new ones.
     */
    private boolean timerCreated;
    /**
     * Null means no saved position, so buildLayout keeps the centred placement.
     */
    private Point location;
    /**
     * Null means no saved size, so the packed preferred size is used.
     */
    private Dimension size;
    /**
     * -1 means no saved divider position, so the split pane keeps its own default; otherwise it is
     * reapplied on each build or refresh.
     */
    private int dividerLocation;

    
    /**
     * Constructor for message dialog
     */
    public MessageDialog(Frame parent, TreeFilterOwner owner, Point location, Dimension size, int dividerLocation) {
        // Passing false makes the dialog non-modal, so setVisible in buildLayout returns at once
        // instead of blocking the caller. The placeholder title is replaced when the window is
        // built.
        super(parent, "Dialog box", false);
        // The title-bar close control does nothing, so the window reacts only to its own buttons
        // and to calls such as closeDialog.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        this.location = location;
        this.size = size;
        this.dividerLocation = dividerLocation;
        built = false;
        timerCreated = false;
        // The log lives for the whole dialog and is never cleared; each build or refresh and each
        // appendLog call adds one entry.
        log = new Vector();
        // Icons are fetched by key from the preloaded set before any layout is built, because
        // buildLog, buildHeader and createButtons read them.
        timerIcon = ElementIconLoader.getPreloadedIcon("TIMER");
        alarmOffIcon = ElementIconLoader.getPreloadedIcon("ALARM_OFF");
        alarmOnIcon = ElementIconLoader.getPreloadedIcon("ALARM_ON");
        previousStepIcon = ElementIconLoader.getPreloadedIcon("PREVIOUS_STEP");
        currentStepIcon = ElementIconLoader.getPreloadedIcon("CURRENT_STEP");
        previousTestIcon = ElementIconLoader.getPreloadedIcon("PREVIOUS_TEST");
        previousIcon = ElementIconLoader.getPreloadedIcon("PREVIOUS");
        rewindIcon = ElementIconLoader.getPreloadedIcon("REWIND");
        nextIcon = ElementIconLoader.getPreloadedIcon("NEXT");
        nextTestIcon = ElementIconLoader.getPreloadedIcon("NEXT_TEST");
        pauseIcon = ElementIconLoader.getPreloadedIcon("PAUSE");
        resumeIcon = ElementIconLoader.getPreloadedIcon("RESUME");
        submitIcon = ElementIconLoader.getPreloadedIcon("SUBMIT");
        cancelIcon = ElementIconLoader.getPreloadedIcon("CANCEL");
        doneIcon = ElementIconLoader.getPreloadedIcon("DONE");
        continueIcon = ElementIconLoader.getPreloadedIcon("CONTINUE");
        yesIcon = ElementIconLoader.getPreloadedIcon("YES");
        noIcon = ElementIconLoader.getPreloadedIcon("NO");
        resultSuccessIcon = ElementIconLoader.getPreloadedIcon("RESULTSUCCESS");
        resultFailureIcon = ElementIconLoader.getPreloadedIcon("RESULTFAILURE");
        resultNotExecutedIcon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED");
        resultNotExecutableIcon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE");
        createBugsIcon = ElementIconLoader.getPreloadedIcon("CREATEBUGSBIGICON_FOCUS");
        linkToBugsIcon = ElementIconLoader.getPreloadedIcon("LINKTOBUGSBIGICON_FOCUS");
    }
    
    /**
     * Append message to log
     */
    public void appendLog(String message) {
        // The entry is wrapped in html tags so the JLabel that buildLog makes renders the message
        // in bold. It only appears on screen at the next build or refresh, because the log panel
        // is not rebuilt here.
        Calendar c = CCalendarUtils.getTimezonedInstance();
        // Timestamped entry
        log.add("<html><body>" + CCalendarUtils.calendarToString(c) + " <b>" + message + "</b></body></html>");
    }
    
    /**
     * Sets the title and the message of this dialog window and shows it
     */
    public void showDialog(String title, String message, String headerText, String bodyHtml, int buttonFlags, int mode, boolean commentEnabled) {
        // Title is stored only here; buildLayout uses it for the window title and setTestcaseName
        // prefixes it.
        this.title = title;
        this.message = message;
        this.headerText = headerText;
        this.bodyHtml = bodyHtml;
        this.buttonFlags = buttonFlags;
        this.mode = mode;
        this.commentEnabled = commentEnabled;
        // -1 marks that no button has been pressed for this prompt; actionPerformed replaces it
        // with a button code and closeDialog with -2.
        result = -1;
        
        // The first call builds and shows the window. Later calls reuse the existing split pane
        // and content panel.
        if (!built) {
            buildLayout(title, message, headerText, bodyHtml, buttonFlags, commentEnabled);
        } else {
            refreshLayout(message, headerText, bodyHtml, buttonFlags, commentEnabled);
        }
        
        // Request focus to the right button
        if (focusCode == 256) {
            yesButton.requestFocus();
        } else if (focusCode == 512) {
            noButton.requestFocus();
        } else if (focusCode == 1024) {
            submitButton.requestFocus();
        } else if (focusCode == 2048) {
            cancelButton.requestFocus();
        } else if (focusCode == 4096) {
            doneButton.requestFocus();
        } else if (focusCode == 8192) {
            continueButton.requestFocus();
        } else if (focusCode == 16384) {
            resultSuccessButton.requestFocus();
        } else if (focusCode == 32768) {
            resultFailureButton.requestFocus();
        } else if (focusCode == 65536) {
            resultNotExecutedButton.requestFocus();
        } else if (focusCode == 131072) {
            resultNotExecutableButton.requestFocus();
        } else if (focusCode == 262144) {
            createBugsButton.requestFocus();
        } else if (focusCode == 524288) {
            linkToBugsButton.requestFocus();
        }
    }
    
    /**
     * Start the countdown timer
     */
    public void startTimer() {
        
        // First call: create the listener around this dialog, start it, then start a Swing Timer
        // that calls it every 50 ms on the event thread, about 20 times a second.
        if (!timerCreated) {
            dialogTimer = new CountdownTimerListener(this);
            dialogTimer.start();
            timer = new Timer(50, dialogTimer);
            timer.start();
            timerCreated = true;
        } else {
            // Later calls restart the same listener and Timer, for example after finish stopped
            // the Timer.
            dialogTimer.start();
            timer.start();
        }
    }
    
    /**
     * Pauses the countdown timer
     */
    public void pauseTimer() {
        // startTimer must have run first, or dialogTimer is null and this throws
        // NullPointerException. Only the listener's running flag is cleared; the Swing Timer keeps
        // firing. startMillis holds elapsed milliseconds, not a clock time.
        dialogTimer.setRunning(false);
        startMillis = dialogTimer.elapsedMillis();
    }
    
    /**
     * Resumes the countdown timer
     */
    public void resumeTimer() {
        // Subtracts the elapsed milliseconds saved by pauseTimer from the current clock time and
        // casts the long difference to int before handing it to the listener as its start time.
        // For example, 5000 ms elapsed at pause and clock time T at resume gives (int)(T - 5000).
        int interval = (int)(System.currentTimeMillis() - startMillis);
        dialogTimer.setStartTime(interval);
        dialogTimer.setRunning(true);
    }
    
    /**
     * Builds the dialog window layout
     */
    private void buildLayout(String title, String message, String headerText, String bodyHtml, int buttonFlags, boolean commentEnabled) {
        // Store the parameters in fields
        this.message = message;
        // These fields were already set by showDialog and are set again here with the same values.
        this.headerText = headerText;
        this.bodyHtml = bodyHtml;
        this.buttonFlags = buttonFlags;
        this.commentEnabled = commentEnabled;
        
        // Create the Log area
        buildLog();
        
        // Create the header
        buildHeader();
        
        // Create the body
        buildBody();
        
        // Create the buttons
        buildButtons();
        
        // Create the South Panel
        southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.PAGE_AXIS));
        southPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        southPanel.add(actionButtonPanel);
        southPanel.add(toolButtonPanel);
        
        // Create the Content Panel
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 8));
        contentPanel.add(headerPanel, BorderLayout.NORTH);
        contentPanel.add(bodyPanel, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        // Sizes pass through AppContext.scaleX. The preferred 800 by 600 content area plus the
        // 250-wide log determines the packed window size.
        contentPanel.setMinimumSize(new CDimension(AppContext.scaleX, 100, 100));
        contentPanel.setPreferredSize(new CDimension(AppContext.scaleX, 800, 600));
        
        // Create the Bottom Dashboard
        timerIconLabel = new JLabel(timerIcon);
        // The timer readout starts at a zero duration; other code updates it through
        // getTimerLabel.
        timerLabel = new JLabel("Timer: " + CCalendarUtils.millisTimeToDurationString(0L));
        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setValue(0);
        progressBar.setVisible(false);
        progressBar.setStringPainted(true);
        // The bar starts hidden at zero and paints its value as text once someone shows it.
        progressBar.setForeground(IConstantsStyle.COLOR_BARCHART_PROGRESS_GOOD);
        
        JPanel timerPanel = new JPanel(new BorderLayout(1, 1));
        timerPanel.add(timerLabel, BorderLayout.NORTH);
        timerPanel.add(progressBar, BorderLayout.CENTER);
        
        JPanel dashboardPanel = new JPanel();
        dashboardPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dashboardPanel.setLayout(new BoxLayout(dashboardPanel, BoxLayout.X_AXIS));
        dashboardPanel.add(timerIconLabel);
        dashboardPanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX, 10, 0)));
        dashboardPanel.add(timerPanel);
        
        // Create Split Pane
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, logScroll, contentPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(15);
        splitPane.setContinuousLayout(true);
        splitPane.setOpaque(false);
        splitPane.setUI(new CSplitPaneUI((float)1.0));
        // A saved divider position is applied only when one was passed to the constructor or saved
        // later.
        if (dividerLocation != -1) {
            splitPane.setDividerLocation(dividerLocation);
        }
        
        // Create the Workspace panel
        JPanel workspacePanel = new JPanel(new BorderLayout(3, 3));
        workspacePanel.setOpaque(false);
        workspacePanel.add(splitPane, BorderLayout.CENTER);
        
        // Create the main panel
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        mainPanel.add(workspacePanel, BorderLayout.CENTER);
        mainPanel.add(dashboardPanel, BorderLayout.SOUTH);
        
        // Populate this dialog window 
        this.setTitle(title);
        this.setAlwaysOnTop(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Pack first so centring uses the packed size. A saved location and size then override it;
        // setSize keeps the top-left corner, so a restored size grows from that corner.
        this.pack();
        
        // Center dialog locator
        this.setLocationRelativeTo(null);
        
        // Position dialog to saved location, if defined
        if (location != null) {
            this.setLocation(location);
        }
        // Resize dialog to saved size, if defined
        if (size != null) {
            this.setSize(size);
        }
        // Non-modal, so this returns right away and the caller learns the choice later through
        // getResult.
        this.setVisible(true);
        
        // Set only after the window is fully assembled, so the next showDialog takes the refresh
        // path.
        built = true;
    }
    
    /**
     * Refreshing the dialog window layout
     */
    private void refreshLayout(String message, String headerText, String bodyHtml, int buttonFlags, boolean commentEnabled) {
        // Save current divider locations
        dividerLocation = splitPane.getDividerLocation();
        
        // Store the parameters in fields
        this.message = message;
        this.headerText = headerText;
        this.bodyHtml = bodyHtml;
        this.buttonFlags = buttonFlags;
        this.commentEnabled = commentEnabled;
        
        // Create the Log area
        buildLog();
        
        // Create the header
        buildHeader();
        
        // Create the body
        buildBody();
        
        // Create the buttons
        buildButtons();
        
        // Refresh Content Panel
        contentPanel.removeAll();
        contentPanel.add(headerPanel, BorderLayout.NORTH);
        contentPanel.add(bodyPanel, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        
        // Refresh SplitPane
        splitPane.setLeftComponent(logScroll);
        splitPane.setRightComponent(contentPanel);
        splitPane.setDividerLocation(dividerLocation);
        // Revalidate lays out the new children in place of the old ones.
        splitPane.revalidate();
    }
    
    /**
     * Rebuild the buttons
     */
    public void refreshButtons(int mode) {
        // Save divider location
        dividerLocation = splitPane.getDividerLocation();

        // Create the buttons
        createButtons(mode);
        
        // Refresh Content Panel
        contentPanel.removeAll();
        contentPanel.add(headerPanel, BorderLayout.NORTH);
        contentPanel.add(bodyPanel, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        
        // Refresh SplitPane
        splitPane.setLeftComponent(logScroll);
        splitPane.setRightComponent(contentPanel);
        splitPane.setDividerLocation(dividerLocation);
        splitPane.revalidate();
    }
    
    /**
     * Building Log component
     */
    private void buildLog() {
        Calendar c = CCalendarUtils.getTimezonedInstance();
        // The prompt entry is plain text, unlike appendLog's HTML entries. Example: two showDialog
        // calls with one appendLog between them leave three entries, and only the third gets the
        // current-step icon.
        log.add(CCalendarUtils.calendarToString(c) + " " + message);
        logPanel = new JPanel();
        logPanel.setOpaque(false);
        logPanel.setLayout(new BoxLayout(logPanel, BoxLayout.PAGE_AXIS));
        logPanel.setBorder(BorderFactory.createEmptyBorder());
        for (int i = 0; i < log.size(); i++) {
            // Only the last entry gets currentStepIcon; all earlier ones get previousStepIcon.
            if (i == log.size() - 1) {
                logPanel.add(new JLabel((String)log.elementAt(i), currentStepIcon, SwingConstants.LEFT));
            } else {
                logPanel.add(new JLabel((String)log.elementAt(i), previousStepIcon, SwingConstants.LEFT));
            }
        }
        
        // A new scroll pane is made on every call, and refreshLayout installs it as the split
        // pane's left side.
        logScroll = new JScrollPane(logPanel);
        logScroll.setOpaque(false);
        logScroll.getViewport().setOpaque(false);
        logScroll.setBorder(BorderFactory.createEmptyBorder(
                (int)(4.0f * AppContext.scaleX), 
                (int)(4.0f * AppContext.scaleX), 
                (int)(4.0f * AppContext.scaleX), 
                (int)(8.0f * AppContext.scaleX)));
        logScroll.setMinimumSize(new CDimension(AppContext.scaleX, 100, 100));
        logScroll.setPreferredSize(new CDimension(AppContext.scaleX, 250, 600));
    }
    
    /**
     * Building Header component
     */
    private void buildHeader() {
        headerPanel = new JPanel();
        headerPanel.setBorder(BorderFactory.createEmptyBorder(
                (int)(6.0f * AppContext.scaleX), 
                (int)(6.0f * AppContext.scaleX), 
                (int)(6.0f * AppContext.scaleX), 
                (int)(6.0f * AppContext.scaleX)));
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.LINE_AXIS));
        
        // Flush discards the image's reconstructable data, so it is rebuilt from its source the
        // next time it is drawn.
        alarmOnIcon.getImage().flush();
        // The header always starts with the alarm-on icon; setAlarmOff swaps it later.
        headerLabel = new JLabel(headerText, alarmOnIcon, SwingConstants.LEFT);
        headerLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        headerPanel.add(headerLabel);
        // Glue after the label takes the spare width, keeping the label at the left.
        headerPanel.add(Box.createGlue());
    }
    
    /**
     * Building the Body component
     */
    private void buildBody() {
        // The body HTML is set through the constructor and the pane is read-only, so the user can
        // only read and scroll it.
        JEditorPane htmlPane = new JEditorPane("text/html", bodyHtml);
        htmlPane.setEditable(false);
        htmlPane.setBackground(Color.white);
        // Moving the caret to the start of the text makes the scroll pane show the top of the
        // body.
        htmlPane.setCaretPosition(1);
        bodyScroll = new JScrollPane(htmlPane);
        bodyScroll.setBackground(Color.white);
        bodyScroll.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(IConstantsStyle.COLOR_BORDER_DISABLED, 1),
                BorderFactory.createEmptyBorder(
                (int)(5.0f * AppContext.scaleX), 
                (int)(5.0f * AppContext.scaleX), 
                (int)(5.0f * AppContext.scaleX),
                (int)(5.0f * AppContext.scaleX))));
        
        // Stays null when comments are disabled; both checks use the same flag, so a null panel is
        // never added.
        JPanel commentPanel = null;
        if (commentEnabled) {
            JLabel commentLabel = new JLabel(" Comment: ");
            // A new empty field is created on every build, so text typed for an earlier prompt is
            // not carried over.
            commentField = new JTextField("");
            commentPanel = new JPanel(new BorderLayout());
            commentPanel.setBorder(BorderFactory.createEmptyBorder(
                    (int)(10.0f * AppContext.scaleX), 
                    (int)(4.0f * AppContext.scaleX), 
                    (int)(4.0f * AppContext.scaleX), 0));
            commentPanel.add(commentLabel, BorderLayout.WEST);
            commentPanel.add(commentField, BorderLayout.CENTER);
        }
        
        bodyPanel = new JPanel(new BorderLayout());
        bodyPanel.add(bodyScroll, BorderLayout.CENTER);
        if (commentEnabled) {
            bodyPanel.add(commentPanel, BorderLayout.SOUTH);
        }
    }
    
    /**
     * Building the buttons
     */
    private void buildButtons() {
        // Mode -1 is never 32, so a first build shows Pause rather than Resume when bit 32 is set.
        createButtons(-1);
    }
    
    /**
     * Creating the buttons
     */
    private void createButtons(int mode) {
        // Create the flat buttons
        actionButtonPanel = new JPanel(new FlowLayout());
        // Fresh row panels on every call, so buttons from an earlier prompt are not added to the
        // new rows.
        actionButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        toolButtonPanel = new JPanel(new FlowLayout());
        toolButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        
        // -1 has every bit set, so without this check every test below would pass and all buttons
        // would be made. Example: flags 0x1000 | 0x2000 | 1 = 12289 gives Done and Continue in the
        // action row and Previous Test in the tool row.
        if (buttonFlags != -1) {
            // Action-row buttons are added in bit order from 0x100 up to 0x80000, and each reports
            // back through this dialog's actionPerformed.
            if ((buttonFlags & 0x100) == 256) {
                yesButton = new JButton(yesIcon);
                actionButtonPanel.add(yesButton);
                yesButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x200) == 512) {
                noButton = new JButton(noIcon);
                actionButtonPanel.add(noButton);
                noButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x400) == 1024) {
                submitButton = new JButton("Submit", submitIcon);
                actionButtonPanel.add(submitButton);
                submitButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x800) == 2048) {
                cancelButton = new JButton("Cancel", cancelIcon);
                actionButtonPanel.add(cancelButton);
                cancelButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x1000) == 4096) {
                doneButton = new JButton("Done", doneIcon);
                actionButtonPanel.add(doneButton);
                doneButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x2000) == 8192) {
                continueButton = new JButton("Continue", continueIcon);
                actionButtonPanel.add(continueButton);
                continueButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x4000) == 16384) {
                resultSuccessButton = new JButton(resultSuccessIcon);
                actionButtonPanel.add(resultSuccessButton);
                resultSuccessButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x8000) == 32768) {
                resultFailureButton = new JButton(resultFailureIcon);
                actionButtonPanel.add(resultFailureButton);
                resultFailureButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x10000) == 65536) {
                resultNotExecutedButton = new JButton(resultNotExecutedIcon);
                actionButtonPanel.add(resultNotExecutedButton);
                resultNotExecutedButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x20000) == 131072) {
                resultNotExecutableButton = new JButton(resultNotExecutableIcon);
                actionButtonPanel.add(resultNotExecutableButton);
                resultNotExecutableButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x40000) == 262144) {
                createBugsButton = new JButton(createBugsIcon);
                actionButtonPanel.add(createBugsButton);
                createBugsButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x80000) == 524288) {
                linkToBugsButton = new JButton(linkToBugsIcon);
                actionButtonPanel.add(linkToBugsButton);
                linkToBugsButton.addActionListener(this);
            }
            
            // Tool-row order is Previous Test, Previous Testcase, Rewind, Pause or Resume, Next
            // Testcase, Next Test, so Pause sits between Rewind and the next buttons even though
            // its bit 32 is the highest.
            if ((buttonFlags & 1) == 1) {
                previousTestButton = new JButton(previousTestIcon);
                previousTestButton.setToolTipText("Previous Test");
                toolButtonPanel.add(previousTestButton);
                previousTestButton.addActionListener(this);
            }
            
            if ((buttonFlags & 2) == 2) {
                previousTestcaseButton = new JButton(previousIcon);
                previousTestcaseButton.setToolTipText("Previous Testcase");
                toolButtonPanel.add(previousTestcaseButton);
                previousTestcaseButton.addActionListener(this);
            }
            
            if ((buttonFlags & 4) == 4) {
                rewindButton = new JButton(rewindIcon);
                rewindButton.setToolTipText("Rewind Testcase");
                toolButtonPanel.add(rewindButton);
                rewindButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x20) == 32) {
                // Mode 32 means the timer is paused
                if (mode == 32) {
                    resumeButton = new JButton(resumeIcon);
                    resumeButton.setToolTipText("Resume timer");
                    toolButtonPanel.add(resumeButton);
                    resumeButton.addActionListener(this);
                } else {
                    pauseButton = new JButton(pauseIcon);
                    pauseButton.setToolTipText("Pause timer");
                    toolButtonPanel.add(pauseButton);
                    pauseButton.addActionListener(this);
                }
            }
            
            if ((buttonFlags & 8) == 8) {
                nextTestcaseButton = new JButton(nextIcon);
                nextTestcaseButton.setToolTipText("Next Testcase");
                toolButtonPanel.add(nextTestcaseButton);
                nextTestcaseButton.addActionListener(this);
            }
            
            if ((buttonFlags & 0x10) == 16) {
                nextTestButton = new JButton(nextTestIcon);
                nextTestButton.setToolTipText("Next Test");
                toolButtonPanel.add(nextTestButton);
                nextTestButton.addActionListener(this);
            }
            
        }
        
        // Create the South Panel
        southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.PAGE_AXIS));
        southPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        southPanel.add(actionButtonPanel);
        southPanel.add(toolButtonPanel);
    }
    
    /**
     * Enabling and disabling buttons
     */
    public void setButtonsEnabled(boolean enabled) {
        // Only buttons whose bits are in the current buttonFlags are touched. This relies on
        // createButtons having built each of them, and it leaves Pause and Resume alone;
        // setAllButtonsEnabled covers those.
        if (buttonFlags != -1) {
            if ((buttonFlags & 0x100) == 256) {
                yesButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x200) == 512) {
                noButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x400) == 1024) {
                submitButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x800) == 2048) {
                cancelButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x1000) == 4096) {
                doneButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x2000) == 8192) {
                continueButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x4000) == 16384) {
                resultSuccessButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x8000) == 32768) {
                resultFailureButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x10000) == 65536) {
                resultNotExecutedButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x20000) == 131072) {
                resultNotExecutableButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x40000) == 262144) {
                createBugsButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x80000) == 524288) {
                linkToBugsButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 1) == 1) {
                previousTestButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 2) == 2) {
                previousTestcaseButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 4) == 4) {
                rewindButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 8) == 8) {
                nextTestcaseButton.setEnabled(enabled);
            }
            
            if ((buttonFlags & 0x10) == 16) {
                nextTestButton.setEnabled(enabled);
            }
        }
    }
    
    /**
     * Setting the timer off
     */
    public void setAlarmOff() {
        // Needs the header built by showDialog, since headerLabel is null before that.
        headerLabel.setIcon(alarmOffIcon);
        // Index 0 is the header label, so it is removed and added back after the glue with its new
        // icon; revalidate then lays the header out again.
        headerPanel.remove(0);
        headerPanel.add(headerLabel);
        headerPanel.revalidate();
    }

    
    /**
     * Sets the state of all buttons on this dialog window
     */
    public void setAllButtonsEnabled(boolean enabled) {
        // Null checks are needed because a button field is assigned only when its bit appeared in
        // some call's flags. Any button kept from an earlier build is also set.
        if (previousTestButton != null) {
            previousTestButton.setEnabled(enabled);
        }
        if (previousTestcaseButton != null) {
            previousTestcaseButton.setEnabled(enabled);
        }
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
        if (nextTestcaseButton != null) {
            nextTestcaseButton.setEnabled(enabled);
        }
        if (nextTestButton != null) {
            nextTestButton.setEnabled(enabled);
        }
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (resumeButton != null) {
            resumeButton.setEnabled(enabled);
        }
        if (yesButton != null) {
            yesButton.setEnabled(enabled);
        }
        if (noButton != null) {
            noButton.setEnabled(enabled);
        }
        if (submitButton != null) {
            submitButton.setEnabled(enabled);
        }
        if (cancelButton != null) {
            cancelButton.setEnabled(enabled);
        }
        if (doneButton != null) {
            doneButton.setEnabled(enabled);
        }
        if (continueButton != null) {
            continueButton.setEnabled(enabled);
        }
        if (resultSuccessButton != null) {
            resultSuccessButton.setEnabled(enabled);
        }
        if (resultFailureButton != null) {
            resultFailureButton.setEnabled(enabled);
        }
        if (resultNotExecutedButton != null) {
            resultNotExecutedButton.setEnabled(enabled);
        }
        if (resultNotExecutableButton != null) {
            resultNotExecutableButton.setEnabled(enabled);
        }
        if (createBugsButton != null) {
            createBugsButton.setEnabled(enabled);
        }
        if (linkToBugsButton != null) {
            linkToBugsButton.setEnabled(enabled);
        }
    }
    
    /**
     * Stopping the dialog, disabling all buttons and turning
     * the alarm off
     */
    public void finish() {
        // Switch Timer off
        if (timer != null) {
            // timer is null if startTimer was never called. Only the Swing Timer stops; a later
            // startTimer restarts it along with the listener.
            timer.stop();
        }
        // Disable all buttons
        setAllButtonsEnabled(false);
        // Set the alarm icon to OFF
        setAlarmOff();
    }
    
    /**
     * Stopping the dialog and turning
     * the alarm off
     */
    public void closeDialog() {
        // Stop Timer and set appropriate UI
        finish();
        
        // Save Location for future openning
        location = getLocation();
        
        // Save size for future openning
        size = getSize();
        
        // Save divider location
        dividerLocation = splitPane.getDividerLocation();
        
        // Save Status
        result = -2;
    }
    
    /**
     * Shows the testcase being run in the window title, after the title of the last question
     */
    public void setTestcaseName(String testcaseName) {
        // Example: title "Q" and name "TC1" give "Q - TC1"; a null title gives just "TC1". The
        // title comes from the latest showDialog, even though the window title itself is set only
        // on the first build.
        this.setTitle((title != null ? title + " - " : "") + testcaseName);
    }

    /**
     * Getting and setting
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }
    public JLabel getTimerLabel() {
        return timerLabel;
    }
    
    public int getResult() {
        return result;
    }
    
    public int getMode() {
        return mode;
    }
    
    public Point getSavedLocation() {
        return location;
    }
    
    public Dimension getSavedSize() {
        return size;
    }
    
    public int getSavedDividerLocation() {
        return dividerLocation;
    }
    
    public String getComment() {
        // Null until a comment field has first been created; after that, the text of the most
        // recent field.
        if (commentField != null) {
            return commentField.getText();
        }
        return null;
    }
    
    /**
     * Sets the focusCode
     */
    public void setFocusCode(int focus) {
        // Read by the next showDialog and kept across calls until changed.
        focusCode = focus;
    }
    
    /**
     * Allows to set a new return code
     */
    public void setResult(int result) {
        // Lets a caller override the code that showDialog, a button press or closeDialog stored.
        this.result = result;
    }
    
    /**
     * Defining actionPerformed
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        
        // Selecting which button was pressed
        location = getLocation();
        size = getSize();
        dividerLocation = splitPane.getDividerLocation();
        // Each code equals the button's flag bit, for example Done gives 4096. Pause gives 32 and
        // Resume gives 64, a value createButtons never reads as a flag. A source that matches no
        // button field leaves result unchanged.
        if (source == previousTestButton) {
            result = 1;
        } else if (source == previousTestcaseButton) {
            result = 2;
        } else if (source == rewindButton) {
            result = 4;
        } else if (source == nextTestcaseButton) {
            result = 8;
        } else if (source == nextTestButton) {
            result = 16;
        } else if (source == pauseButton) {
            result = 32;
        } else if (source == resumeButton) {
            result = 64;
        } else if (source == yesButton) {
            result = 256;
        } else if (source == noButton) {
            result = 512;
        } else if (source == submitButton) {
            result = 1024;
        } else if (source == cancelButton) {
            result = 2048;
        } else if (source == doneButton) {
            result = 4096;
        } else if (source == continueButton) {
            result = 8192;
        } else if (source == resultSuccessButton) {
            result = 16384;
        } else if (source == resultFailureButton) {
            result = 32768;
        } else if (source == resultNotExecutedButton) {
            result = 65536;
        } else if (source == resultNotExecutableButton) {
            result = 131072;
        } else if (source == createBugsButton) {
            result = 262144;
        } else if (source == linkToBugsButton) {
            result = 524288;
        }
    }
}
