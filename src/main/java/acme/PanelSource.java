package acme;

import javax.swing.JPanel;

/** 
 * Provides a JPanel.
 */
public interface PanelSource {

    /**
     * Get panel.
     * @return panel source
     */
    public JPanel getPanel();

}
