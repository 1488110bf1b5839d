package acme;

import javax.swing.JPanel;

public interface CoverageSection extends TreeSpecHost {

   /**
    * Level value this section reports.
    */
   int getLevel();

   void refresh();

   JPanel getPanel();
}
