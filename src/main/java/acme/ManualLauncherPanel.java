/*
 * Form field that offers test launcher jars as radio buttons in a single ButtonGroup, split
 * between a manual column and an automated column, each in its own scroll pane. The constructor
 * builds the buttons from AppSettings.sessionList and then selects the given launcher or a default
 * one. actionPerformed records the clicked launcher and marks the field as edited when it differs
 * from the initial name. getStringValue returns the current choice.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ManualLauncherPanel extends FormField implements ActionListener {

	private final JPanel panel;
	private String selectedLauncher;
	private String selectedLabel;

	private IconRadioButton selectedButton;

	private final JScrollPane automatedScrollPane;
	
	public ManualLauncherPanel(String launcherName, boolean isReadOnly){
		super();
		// The initial launcher name is kept in text; actionPerformed compares each new choice
		// against it.
		text=launcherName;
		
		JPanel manual = new JPanel();
		manual.setOpaque(true);
		manual.setBackground(Color.white);
		manual.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		manual.setLayout(new BoxLayout(manual, BoxLayout.PAGE_AXIS));
		
		JScrollPane manualScrollPane = new JScrollPane(manual);
		manualScrollPane.setBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 0, IConstantsStyle.COLOR_BORDER_DISABLED),
				BorderFactory.createMatteBorder(0, 0, 0, 1, IConstantsStyle.COLOR_BORDER_SEPARATION)
				)
				);
		manualScrollPane.setPreferredSize(new CDimension(AppSettings.scaleX, 300, 140));

		JPanel automated = new JPanel();
		automated.setOpaque(true);
		automated.setBackground(Color.white);
		automated.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		automated.setLayout(new BoxLayout(automated, BoxLayout.PAGE_AXIS));
		
		automatedScrollPane = new JScrollPane(automated);
		automatedScrollPane.setBorder(
				BorderFactory.createMatteBorder(1, 0, 1, 1, IConstantsStyle.COLOR_BORDER_DISABLED)
				);
		automatedScrollPane.setPreferredSize(new CDimension(AppSettings.scaleX, 300, 140));

		
		ButtonGroup bg = new ButtonGroup();

		//make sure we have a launcher set....
		if (launcherName!=null&&launcherName.trim().length()>0
				&&!AppSettings.sessionList.contains(launcherName)){
			java.lang.System.err.println("the launcher "+launcherName+" does not seem to be really existing anymore !!!");
			AppSettings.sessionList.add(launcherName);
		}
		selectedButton = null;
		IconRadioButton defaultAutomated = null;
		IconRadioButton defaultManual = null;
		for (int i=0;i<AppSettings.sessionList.size();i++){
			String l=(String)AppSettings.sessionList.get(i);
			String labelForUser=getLauncherLabel(l);
			IconRadioButton r=new IconRadioButton(labelForUser);
			r.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
			r.setContentAreaFilled(false);
			r.setForeground(isReadOnly?IConstantsStyle.COLOR_USER_INPUT_READONLY_FG:IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
			r.setFont(AppSettings.normalPlainFont);
			// Read-only buttons are disabled and get no listener, so their selection cannot
			// change.
			if (isReadOnly){
				r.setEnabled(false);
			}else{
				r.addActionListener(this);
				// The action command carries the raw jar name, which actionPerformed stores, while
				// the button shows the label from getLauncherLabel.
				r.setActionCommand(l);//l is the raw file name
			}
			if (l.equals("tabular_step_manual.jar")){
				defaultAutomated=r;
			}else if (l.equals("tabular_manual.jar")){
				defaultManual=r;
			}
			bg.add(r);
			// The column is chosen by substring, e.g. "tabular_step_manual.jar" contains
			// "anual.jar" and goes to the manual column; names without it go to the automated one.
			if (l.indexOf("anual.jar")>=0){
				manual.add(r);
			}else{
				automated.add(r);
			}

			//disable the launchers that need ZENRANO_ALM when it is missing
			if (AppSettings.pluginVersions.get("ZENRANO_ALM")==null
				&&l.equals("tabular_step_manual.jar")){
				r.setEnabled(false);
				r.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
			}else if (AppSettings.pluginVersions.get("ZENRANO_ALM")==null
				&&l.equals("tree_step_manual.jar")){
				r.setEnabled(false);
				r.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
			}else	if (launcherName!=null&&launcherName.trim().length()>0
				&&l.equals(launcherName)){
			selectedLauncher=l;
				selectedLabel=labelForUser;
				selectedButton=r;
				selectedButton.setSelected(true);
			}
		}
		// When no button matched, the default depends on the plugin entry: tabular_step_manual.jar
		// if it is present, tabular_manual.jar otherwise. The default is applied only if that
		// button was built.
		if (selectedButton==null){
			if (AppSettings.pluginVersions.get("ZENRANO_ALM")!=null){
				if (defaultAutomated!=null){
					defaultAutomated.setSelected(true);
					selectedLauncher="tabular_step_manual.jar";
					selectedButton=defaultAutomated;
				}
			}else{
				if (defaultManual!=null){
					defaultManual.setSelected(true);
					selectedLauncher="tabular_manual.jar";
					selectedButton=defaultManual;
				}
			}
		}
		
		JLabel manualLabel = new JLabel(AppSettings.localization.getTerm("label.Manual_Testing"));
		manualLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 4, 0));//top,left,bottom,right
		manualLabel.setFont(AppContext.normalPlainFont);
		manualLabel.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
		JLabel automatedLabel = new JLabel(AppSettings.localization.getTerm("label.Automated_Testing"));
		automatedLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 4, 0));
		automatedLabel.setFont(AppContext.normalPlainFont);
		automatedLabel.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
		// Two columns: the labels form the first row, "wrap" starts a new row, and the scroll
		// panes below are aligned to the top.
		panel = new JPanel(new MigLayout("gap 0px 0px, insets 0 0 0 0"));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		panel.add(manualLabel);
		panel.add(automatedLabel, "wrap");
		panel.add(manualScrollPane, "aligny top");
		panel.add(automatedScrollPane, "aligny top");
	}
	
/**
 * Scrolls the automated pane's viewport by the selected button's bounds; nothing happens when no
 * button is selected.
 */
public void scrollToSelected() {
	if (selectedButton!=null) {
		automatedScrollPane.getViewport().scrollRectToVisible(selectedButton.getBounds());
	}
}
	
	@Override
	public JComponent getComponent(){
		return panel;
	}
	public String getStringValue(){
		return selectedLauncher;
	}


	@Override
	void setEnabled2(boolean value) {
		;
	}


	@Override 
	public void actionPerformed(ActionEvent arg0) {
		selectedLauncher=arg0.getActionCommand();
		selectedButton=(IconRadioButton)arg0.getSource();
		// For example, with the initial launcher "manual.jar", clicking "simple_manual.jar" sets
		// required and highlights the label, and clicking back clears it.
		required=!getStringValue().equals(text);
		if (label!=null){
			label.setBackground(required?IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG:null);
		}
	}

	/**
	 * Maps the five known jar names to their configured view labels; any other name is shown as it
	 * is.
	 */
	public static String getLauncherLabel(String launcher){
		if (launcher.equals("manual.jar")){
			return AppSettings.stepByStepViewLabel;
		}else if (launcher.equals("simple_manual.jar")){
			return AppSettings.simpleSequentialViewLabel;
		}else if (launcher.equals("tabular_manual.jar")){
			return AppSettings.tabularTestCaseViewLabel;
		}else if (launcher.equals("tabular_step_manual.jar")){
			return AppSettings.tabularStepViewLabel;
		}else if (launcher.equals("tree_step_manual.jar")){
			return AppSettings.treeStepViewLabel;
		}else{
			return launcher;
		}
	}

}
