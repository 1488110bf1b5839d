package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio.gui.ElementIconLoader;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * InfoLabel, which helps getting tips and hints to the user as first GUI line.
 */
public class InfoLabel2 extends JLabel implements ImportTask, IConstantsStyle {

   /**
    * Stays false when neither branch applies. The label then has no text, icon or border.
    */
   boolean shown = false;

   /**
    * Create the label, shown only by chance
    */
   public InfoLabel2(boolean singleTip, String info) {
      this(singleTip, info, false, false);
   }

   /**
    * Create the label, either as a hint or as a profile limitation warning
    */
   public InfoLabel2(boolean singleTip, String info, boolean showAlways, boolean shouldDisplay) {
      super();
      int swi = 0;
      if (singleTip) {
         // single tip/information at any place in the user interface
         swi = (int) Math.floor(Math.random() * AppContext.maxLineLength);
         if (swi == 0 || showAlways) {
            // the hint is shown by chance, or always when requested
            shown = true;
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            setForeground(COLOR_VERY_DARK_BLUE);
            this.setText(info);
            setFont(AppContext.adsFont);
            setIcon(ElementIconLoader.getPreloadedIcon("INFO"));
            setAlignmentX(2.0F);
            setAlignmentY(1.0F);
         }
      }
      else if (shouldDisplay) {
         // display always
         shown = true;
         setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         setForeground(COLOR_VERY_DARK_GREY);
         String text = AppContext.localization.getTerm("warning.content.Your_current_profile_limitation");
         this.setText(text);
         setFont(AppContext.adsFont);
         setAlignmentX(2.0F);
         setAlignmentY(1.0F);
      }
   }

   public JLabel asLabel() {
      return this;
   }

   /**
    * Did we actually show or suppress the information?
    */
   public boolean isShown() {
      return shown;
   }

}
