/*
 * Builds the agent's main window content inside a given container and keeps a timestamped log in
 * it. The constructor only stores the container. buildGui must run before appendLog, because it
 * creates the output area, lays out a status field showing the jar path and connection string, and
 * closes the splash window. It then starts AgentPoolStarter2 with this object. Action events are
 * ignored.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SplashOverlay
    implements IConstantsStyle, com.zenrano.xstudio_agent.AgentCallbacks, ActionListener
{
    // ******************************************************************
    // ATTRIBUTES
    // ******************************************************************

    private final Container container;

    // content panel
    public JPanel             contentPanel;
    /**
     * Created in buildGui; appendLog needs it to exist.
     */
    JTextArea            outputArea;
    JScrollPane          outputScroll;
    
    // status panel
    private JPanel            statusPanel;
    /**
     * Static, so every instance shares one field and each buildGui call replaces it.
     */
    private static JTextField        pathField;
    
       
    
    
    // ******************************************************************
    // CONSTRUCTOR
    // ******************************************************************
    
    public SplashOverlay(Container container)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "constructing main frame...");

        this.container = container;
    }
    
    
    /**
     * The container the agent window was built in (parent for the launchers' dialogs)
     */
    public Container getMainComponent()
    {
        // Returns the same container as getContainer.
        return container;
    }
    
    
    // ******************************************************************
    // GUI METHODS
    // ******************************************************************

    /*
     * Build the output area and the status bar, close the splash
     * and start the polling task
     */
    public void buildGui(AgentSplashScreen splash)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "building gui...");

        // create content panel to display results of execution
        outputArea = new JTextArea(7, 100);
        outputArea.setMargin(new Insets(5,5,5,5));        
        outputArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1,4,1,4)));
        outputArea.setEditable(false);
        outputArea.setAutoscrolls(true);
        outputScroll = new JScrollPane(outputArea);
        
        contentPanel = new JPanel(new BorderLayout());        
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        contentPanel.add(outputScroll);
        
     
        // create status panel
        pathField = new JTextField(40);
        pathField.setFont(FONT_NORMAL_BOLD);
        // The jar path and connection string are joined by " / ".
        pathField.setText(AppSettings.applicationConfigBackup.jarPath + " / " + AppSettings.applicationConfigBackup.getConnectionString() );
        pathField.setEditable(false);
        pathField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1,4,1,4)));

        // assemble status panel
        statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel,BoxLayout.X_AXIS));
        statusPanel.setBorder(BorderFactory.createEmptyBorder(1,0,0,0));
        statusPanel.add(pathField);
        
        // Any layout the container had before is replaced.
        container.setLayout(new BorderLayout());
        container.add(contentPanel, BorderLayout.CENTER);
        container.add(statusPanel,  BorderLayout.SOUTH);

        if (splash != null)
        {
            // A null splash is allowed; otherwise its window is disposed only after the content
            // has been added.
            splash.getWindow().dispose();
            splash = null;
        }

        // First log line, written once the output area exists.
        appendLog("Agent initialized");

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", ">>> run the pooling task in a swing worker");

        // Started last, after the output area and status bar are in place.
        new AgentPoolStarter2(this).start();        
    }


    
    public void appendLog(String str)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "updating task output area...");
        
        // Null messages are skipped without output.
        if(str != null)
        {
            Calendar currentCal = CCalendarUtils.getTimezonedInstance();
            // Each line is prefixed with the current time in Date's text form, then ": ".
            outputArea.append("" + currentCal.getTime() + ": " + str + "\n");
            // A line ending in "\n" was just appended, so the text is never empty. Placing the
            // caret one character before the end scrolls to the latest line.
            outputArea.setCaretPosition(outputArea.getText().length () - 1);
        }
 
    }   
    
    /**
     * Action events are accepted and ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ev){}
    
    // ******************************************************************
    // ACCESSORS
    // ******************************************************************

    public Container getContainer()
    {
        return container;
    }


}
