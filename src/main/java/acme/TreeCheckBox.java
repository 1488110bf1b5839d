package acme;

import com.zenrano.xstudio.gui.ElementIconLoader;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * This is a simple extension of JCheckBox, with preloaded trees icons.
 */
public class TreeCheckBox extends JCheckBox {

   /**
    * Creates a check box with the specified text and selection state.
    *
    * @param string A String containing the label for this checkbox.
    * @param b      the initial selection state.
    */
   public TreeCheckBox(String string, boolean b) {
      // Every constructor ends with applyTreeIcons, so the tree icons replace the look-and-feel
      // defaults whatever the initial state.
      super(string, b);
      applyTreeIcons();
   }

   /**
    * Creates an initially unselected check box with the specified text and icon.
    *
    * @param string A String containing the label for this checkbox.
    * @param icon   The Icon to use for the label of this checkbox.
    */
   public TreeCheckBox(String string, Icon icon) {
      super(string, icon);
      applyTreeIcons();
   }

   /**
    * Creates an initially unselected JCheckBox instance.
    */
   public TreeCheckBox() {
      super();
      applyTreeIcons();
   }


   /**
    * Sets all the icons of this check box to the tree icons.
    */
   private void applyTreeIcons() {
      setIcon(ElementIconLoader.getPreloadedIcon("CHECKBOX_NOTSELECTED_TREE"));
      setSelectedIcon(ElementIconLoader.getPreloadedIcon("CHECKBOX_SELECTED_TREE"));
      // The pressed state shows the partially-selected icon, which is what the user sees while
      // clicking.
      setPressedIcon(ElementIconLoader.getPreloadedIcon("CHECKBOX_PARTIALLYSELECTED_TREE"));
      setDisabledIcon(ElementIconLoader.getPreloadedIcon("CHECKBOX_NOTSELECTED_DISABLED_TREE"));
      setDisabledSelectedIcon(ElementIconLoader.getPreloadedIcon("CHECKBOX_SELECTED_DISABLED_TREE"));
      setRolloverIcon(ElementIconLoader.getPreloadedIcon("CHECKBOX_NOTSELECTED_ROLLOVER_TREE"));
      setRolloverSelectedIcon(ElementIconLoader.getPreloadedIcon("CHECKBOX_SELECTED_ROLLOVER_TREE"));
      // Not filling and not opaque lets the tree row background show through behind the check box.
      setContentAreaFilled(false);
      setOpaque(false);
   }

}
