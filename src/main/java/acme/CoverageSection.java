package acme;

import javax.swing.JPanel;

public interface CoverageSection extends TreeSpecHost {

   /**
    * Level value this section reports.
    */
   int getLevel();

   void refresh();

   JPanel getPanel();

   /**
    * Panel holding the section's tree or list.
    */
   JPanel getMainPanel();

   /**
    * Releases the section's components when its owner is dropped.
    */
   void release();
}
