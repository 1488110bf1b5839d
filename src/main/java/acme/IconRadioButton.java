/*
 * Radio button that shows its state with preloaded tree-style icons instead of the look-and-feel
 * indicator. It has separate images for the unselected, selected, pressed, disabled and rollover
 * states, and it paints no background of its own.
 */
package acme;

import javax.swing.JRadioButton;

public class IconRadioButton extends JRadioButton implements ImportTask { 

  public IconRadioButton() { 
    this("", false);
  }

  public IconRadioButton(String text) {
    this(text, false);
  }

  /**
   * The other two constructors delegate here, so the icons are installed whichever constructor is
   * used.
   */
  public IconRadioButton(String text, boolean selected) {
    super(text, selected);
    initIcons();
  }

  private void initIcons() { 
    setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RADIOBUTTON_NOTSELECTED_TREE"));
    setSelectedIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RADIOBUTTON_SELECTED_TREE"));
    setPressedIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RADIOBUTTON_PARTIALLYSELECTED_TREE"));
    setDisabledIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RADIOBUTTON_NOTSELECTED_DISABLED_TREE"));
    setDisabledSelectedIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RADIOBUTTON_SELECTED_DISABLED_TREE"));
    setRolloverIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RADIOBUTTON_NOTSELECTED_ROLLOVER_TREE"));
    setRolloverSelectedIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RADIOBUTTON_SELECTED_ROLLOVER_TREE"));    
    // Left unfilled and non-opaque so that the parent's background shows behind the icon and text.
    setContentAreaFilled(false);
    setOpaque(false);
  }

}
