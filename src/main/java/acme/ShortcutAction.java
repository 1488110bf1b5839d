/*
 * Swing action that opens the XML import view through PanelNavigator whenever it fires; the
 * creating menu supplies its label, icon, tooltip text and mnemonic key.
 */
package acme;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

class ShortcutAction
        extends AbstractAction {

    final MainMenu owner;

    public ShortcutAction(
            MainMenu owner,
            String name, ImageIcon icon, String shortDescription, Integer mnemonicKey
    ) {
        super(name, icon);

        this.owner = owner;

        // Stored as standard action properties, so buttons or menu items built from this action
        // show the tooltip and use the mnemonic.
        putValue(SHORT_DESCRIPTION, shortDescription);
        putValue(MNEMONIC_KEY, mnemonicKey);
    }

    @Override
    public void actionPerformed(
            ActionEvent e
    ) {

        PanelNavigator.showImportFromXml();
    }
}
