/*
 * Builds a panel where the user picks one launcher from radio buttons, split into a manual column
 * and an automated column, and sees a configuration form for that launcher. The constructor reads
 * the saved default launcher from the application configuration, creates one button per entry of
 * the shared session list and preselects the default. Each button click reaches actionPerformed,
 * which records the choice and swaps a freshly built configuration form into the shared content
 * panel. Both cancel and submit first call PanelNavigator.disposeForcedLauncher. submit also
 * passes the launcher and configuration to a Campaign parent and saves both back into the
 * application configuration, so the next panel starts with the same choice.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to select a forced launcher and its configuration.
 * */
public class LauncherSelectionPanel extends ResultsTabsPanel implements
ActionListener {
	/**
	 * Commit button.
	 * */
	protected ControlBar continueButton;
	
	/**
	 * Parent panel.
	 * */
	ResultsTabsPanel parentPanel;
	
	/**
	 * Selected launcher.
	 * */
	private String selectedLauncher;
	
	/**
	 * Selected launcher button.
	 * */
	private IconRadioButton selectedButton;
	
	/**
	 * Scroll pane of the automated launchers.
	 * */
	private final JScrollPane automatedScroll;
	
	/**
	 * Header panel with the launcher lists.
	 * */
	JPanel headerPanel;
	
	/**
	 * Launcher configuration panel.
	 * */
	ConfigurationPanel configurationForm;
	
	/**
	 * Content panel that gets the table and the configuration panel.
	 * */
	JPanel contentPanel;
	
	/** Constructor.
	 * */
	public LauncherSelectionPanel(final ResultsTabsPanel parent,
	                              final boolean includeButtons) {
	 	  // parentPanel must be set first, because the warning label below and submit both branch
	 	  // on its type. The default launcher chosen next is the saved one, or the fixed name
	 	  // "tabular_step_manual.jar" when nothing has been saved.
	 	  parentPanel = parent;

	 	  // Default selected launcher.
	 	  final String defaultLauncher = (AppContext.applicationConfigBackup.defaultForcedLauncherLauncherName != null)
 	                       ? AppContext.applicationConfigBackup.defaultForcedLauncherLauncherName
 	                       : "tabular_step_manual.jar";
		  // With includeButtons false no ControlBar is created and continueButton stays null. Its
		  // only other use is guarded by the same flag when core is assembled.
		  if (includeButtons) {
	          // Buttons. The submit button gets the "continue" caption.
			  continueButton = new ControlBar(0L + 1L + 2L, this);
			  // Only the caption of the bar's submit button is replaced here, using the localized
			  // continue term.
			  continueButton.getSubmitButton().setText(AppSettings.localization.getTerm("button.continue"));
		  }
		  
	 	  // Manual launchers.
	 	  final JPanel manualPanel = new JPanel();
		  manualPanel.setOpaque(true);
		  manualPanel.setBackground(Color.white);
		  manualPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		  // PAGE_AXIS stacks the radio buttons vertically, one launcher per row.
		  manualPanel.setLayout(new BoxLayout(manualPanel, BoxLayout.PAGE_AXIS));
		  final JScrollPane manualScroll = 
	    			new JScrollPane(manualPanel);
		  // The manual pane draws its right edge in the separation colour, and the automated pane
		  // below leaves out its left border, so the two panes read as one box split down the
		  // middle.
		  manualScroll.setBorder(BorderFactory.createCompoundBorder(
	          BorderFactory.createMatteBorder(1, 1, 1, 0, IConstantsStyle.COLOR_BORDER_DISABLED),
	          BorderFactory.createMatteBorder(0, 0, 0, 1, IConstantsStyle.COLOR_BORDER_SEPARATION)));
		  // Both scroll panes get the same preferred size so the two columns line up in the header
		  // grid.
		  manualScroll.setPreferredSize(new CDimension(AppContext.scaleX, 260, 0x80));
		  
	 	  // Automated launchers.
	 	  final JPanel automatedPanel = new JPanel();
		  automatedPanel.setOpaque(true);
		  automatedPanel.setBackground(Color.white);
		  automatedPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		  automatedPanel.setLayout(new BoxLayout(automatedPanel, BoxLayout.PAGE_AXIS));
		  automatedScroll = new JScrollPane(automatedPanel);
		  automatedScroll.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, IConstantsStyle.COLOR_BORDER_DISABLED));
		  automatedScroll.setPreferredSize(new CDimension(AppContext.scaleX, 260, 0x80));
		  
		  	// Launchers.
		  	final ButtonGroup group = new ButtonGroup();
		  	// A saved default that is no longer in the session list is appended to that shared
		  	// list, so a button is still created for it and it can be preselected. This changes
		  	// AppContext.sessionList for every later reader.
		  	if (!AppContext.sessionList.contains(defaultLauncher)) {
			     System.err.println("the launcher " + defaultLauncher + " does not seem to be really existing anymore !!!");
			     AppContext.sessionList.add(defaultLauncher);
		    }
		    // selectedButton stays null unless an enabled button matches the default launcher.
		    selectedButton = null;
		  	// The launcher name serves as both the button text and its action command, and
		  	// actionPerformed reads it back as the selected launcher. Names containing "anual.jar"
		  	// go to the manual column, for example "tabular_step_manual.jar". Any other name goes
		  	// to the automated column.
		  	for (int index = 0; index < AppContext.sessionList.size(); index++) {
			     final String launcher = (String) AppContext.sessionList.get(index); 
			     final IconRadioButton button = new IconRadioButton(launcher);
			     button.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
			     button.setContentAreaFilled(false);
			     button.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
                 button.setFont(AppContext.normalPlainFont);
			     button.addActionListener(this);
	             button.setActionCommand(launcher);
			     // All buttons share one ButtonGroup, so the selection is exclusive across both
			     // columns even though the buttons sit in two different panels.
			     group.add(button);
	                
			     // Nest into one of the panels depending on the launcher type.
			     if (launcher.indexOf("anual.jar") >= 0)
			    	  manualPanel.add(button);
			     else automatedPanel.add(button);
			     
			     // The two fixed manual launchers are greyed out and disabled when the plugin
			     // version table has no entry for the key. The default match sits in the last
			     // else, so a disabled launcher is never preselected, even when it is the saved
			     // default. In that case selectedLauncher stays null.
			     if (AppSettings.pluginVersions.get("ZENRANO_ALM") == null
				     &&  launcher.equals("tabular_step_manual.jar")) {
				     button.setEnabled(false);
				     button.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
			     }
			     else if (AppContext.pluginVersions.get("ZENRANO_ALM") == null
                 &&  launcher.equals("tree_step_manual.jar")) {
                     button.setEnabled(false);
                     button.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
	            }
			     else
			    	  // This one should be the default.
				      if (launcher.equals(defaultLauncher)) {
					      // setSelected does not fire an ActionEvent, so actionPerformed is not
					      // called here. That is why selectedLauncher and selectedButton are
					      // assigned directly.
					      selectedLauncher = launcher;
					      selectedButton = button;
				          button.setSelected(true);
				      }
	        }
		  	
		  	// Headers.
		  	final JLabel manualLabel = new JLabel(AppContext.localization.getTerm("label.Manual_Testing"));
		  	manualLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 4, 0));
		  	manualLabel.setFont(AppSettings.normalPlainFont);
		  	manualLabel.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
		  	final JLabel automatedLabel = new JLabel(AppContext.localization.getTerm("label.Automated_Testing"));
            automatedLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 4, 0));
		  	automatedLabel.setFont(AppSettings.normalPlainFont);
		  	automatedLabel.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
		  	
		  	// Header panel.
		  	headerPanel = new JPanel(new MigLayout("gap 0px 0px, insets 0 0 0 0"));
    		headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    		headerPanel.add(manualLabel);
    		// The "wrap" constraint ends the first MigLayout row, so each label sits above its
    		// scroll pane in a two-by-two grid.
    		headerPanel.add(automatedLabel, "wrap");
    		// "aligny top" keeps each list pinned to the top of its cell when the other column is
    		// taller.
    		headerPanel.add(manualScroll, "aligny top");
    		headerPanel.add(automatedScroll, "aligny top");
    		
		  	// Forced launcher warning.
		  	JLabel forcedLauncherWarningLabel = null;
		  	// The warning appears only when the parent is a Campaign. Otherwise the label stays
		  	// null and is left out of core.
		  	if (parentPanel instanceof Campaign) {
		  		forcedLauncherWarningLabel = new JLabel();
	            forcedLauncherWarningLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		  		forcedLauncherWarningLabel.setText(AppContext.localization
		  				.getTerm("warning.content.Forced_launcher_campaign_session"));
		  	}
		  	
		  	// Initiate launcher configurations with default element.
		  	final Vector categories = new Vector();
		  	// The form is built from a one-item category list naming the default launcher.
		  	// actionPerformed rebuilds it the same way, with the clicked launcher, whenever the
		  	// choice changes.
		  	categories.add(new CategoryItem(-1, "Forced configuration", defaultLauncher));
		  	configurationForm = new ConfigurationPanel(this, categories, true);
	        // The removal goes by position, so it holds only while the category row is the first
	        // child of the form's main panel.
	        configurationForm.getMainPanel().remove(0); // Don't need category row.
	        // The negative left and right insets pull the form outward by four pixels on each
	        // side.
	        configurationForm.getMainPanel().setBorder(BorderFactory.createEmptyBorder(14, -4, 0, -4));
		  	
		  	// Content panel holding the header and the configuration form.
		  	contentPanel = new JPanel(new BorderLayout());
		  	// headerPanel is kept in a field because actionPerformed re-adds this same instance
		  	// after clearing contentPanel.
		  	contentPanel.add(headerPanel, "North"); 
		  	contentPanel.add(configurationForm.getMainPanel(), "Center"); 
		  	final CScrollPane contentScroll = new CScrollPane(AppContext.scaleX, contentPanel);
	        	
		    // Global panel.
		    core = new JPanel(new BorderLayout());
		    // core receives the optional warning at the top, the scrollable content in the centre
		    // and, when includeButtons was true, the button bar at the bottom.
		    core.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		    if (forcedLauncherWarningLabel != null)
		    	core.add(forcedLauncherWarningLabel, "North"); 
		    core.add(contentScroll, "Center");
		    if (includeButtons)
		        core.add(continueButton.getButtonPanel(), "South"); 
	}
	
    @Override
    public void cancel() {
       // Cancelling saves nothing, so the stored default launcher and configuration keep their
       // previous values.
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ", "canceling...");
       PanelNavigator.disposeForcedLauncher();
    }
    
	@Override
	public void submit() {
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ", "submitting...");
       PanelNavigator.disposeForcedLauncher();

       // actionPerformed replaces configurationForm on every click, so this always reads the form
       // built for the launcher picked last.
       final String configurationName = configurationForm.getConfigurationContent(0);
   
       // Pass the launcher and its configuration to the caller.
       if (parentPanel instanceof Campaign) {
   	        ((Campaign) parentPanel).setLastFilter(selectedLauncher);
            ((Campaign) parentPanel).setLastSort(configurationName);
       }
       else if (parentPanel instanceof ProjectSettings) {
       }
       
       // Record into application local configuration.
       AppContext.applicationConfigBackup.defaultForcedLauncherLauncherName = selectedLauncher;
       // The launcher is saved even when it is null, for example when the default was disabled and
       // nothing was clicked. The constructor then falls back to the fixed manual launcher name
       // next time.
       AppContext.applicationConfigBackup.defaultForcedLauncherConfigurationName = (String) configurationForm.getComboBoxes()[0].getSelectedItem(); // Displayed value instead of ID.
	}
	
	public String getSelectedLauncher() {
		  return selectedLauncher;
	   }
	
	/**
	 * A caller holding a form returned earlier keeps that instance after actionPerformed has
	 * replaced it.
	 */
	public ConfigurationPanel getConfigurationForm() {
	  return configurationForm;
}
	
	/**
	 * Each click builds a new ConfigurationPanel instead of updating the old one, then swaps it
	 * into contentPanel.
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		 // Update information.
		 selectedLauncher = ev.getActionCommand();
		 selectedButton = (IconRadioButton) ev.getSource();
		 
		 // Update only specific parts of the choices pane panel and initiate launcher configurations with new element.
	  	 final Vector categories = new Vector();
	  	 categories.add(new CategoryItem(-1, "Forced configuration", selectedLauncher));
	  	 configurationForm = new ConfigurationPanel(this, categories, true);
	     configurationForm.getMainPanel().remove(0); // Don't need category row.
	     configurationForm.getMainPanel().setBorder(BorderFactory.createEmptyBorder(14, -4, 0, -4));
		  	
	     // After removeAll, the same headerPanel instance is added back, so the launcher lists and
	     // their selection stay as they are. Only the centre form changes.
	     contentPanel.removeAll();
		 contentPanel.add(headerPanel, "North"); 
		 contentPanel.add(configurationForm.getMainPanel(), "Center"); 
		 // The components are swapped after the panel is on screen. Without revalidate and
		 // repaint, the layout would not pick up the new form.
		 core.revalidate();
		 core.repaint();
	}
}
