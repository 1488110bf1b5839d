package acme;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Menu action showing text, icon, tooltip and mnemonic. Every invocation runs
 * PanelNavigator.showExcelImportScreen regardless of which menu item fired it.
 */
class MenuAction extends AbstractAction {
	
	final MainMenu owner;
	
	public MenuAction(MainMenu owner, String text, ImageIcon icon, String descr, Integer mnemonic) {
		super(text, icon);
		this.owner = owner;
		putValue(SHORT_DESCRIPTION, descr);
		putValue(MNEMONIC_KEY, mnemonic);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		PanelNavigator.showExcelImportScreen();
	}
}
