/*
 * Wraps a borderless help button whose icon a mouse listener swaps between the no-focus and focus
 * images. The constructor builds the button at once, and getButton hands it out. A click records
 * the current time as the last activity, then opens help for the stored topic over the root frame.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class HelpButton implements ImportTask, IConstantsStyle, ActionListener{
  protected JButton helpButton;
	protected Object owner;
  protected String helpTopic;
  
	public HelpButton(Object owner, String helpTopic){
		super();
    this.owner=owner;
    this.helpTopic=helpTopic;
		buildButton();
	}
	/**
	 * The constructor calls this; calling it again replaces helpButton with a new button and
	 * leaves the old one still wired to this listener.
	 */
	public void buildButton(){
		helpButton=new JButton(ElementIconLoader.getPreloadedIcon("HELP_NOFOCUS"));
		helpButton.addMouseListener(new ToolbarButtonIconSwitcher(helpButton,ElementIconLoader.getPreloadedIcon("HELP_NOFOCUS"),ElementIconLoader.getPreloadedIcon("HELP_FOCUS")));
		helpButton.addActionListener(this);
		helpButton.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
		helpButton.setFocusPainted(false);
    helpButton.setContentAreaFilled(false);
		helpButton.setVisible(true);
		helpButton.setToolTipText(AppSettings.localization.getTerm("tooltip.help"));
	}
	public JButton getButton(){
    CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[toolbar       ]  ","getting core...");
		return helpButton;
	}
	public void actionPerformed(ActionEvent e){
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[toolbar       ]  ","Help actionPerformed()");
    // Resets lastActivityMillis each time help is opened, before the help panel is shown.
    AppSettings.lastActivityMillis=CCalendarUtils.getCurrentTimeMillis();
		PanelNavigator.showHelp(AppSettings.rootFrame, helpTopic);
	}
}
