/*
 * Keeps a back/forward history of PageEntry objects, capped at 32, with position as the cursor and
 * -1 meaning empty. addEntry cuts off everything after the cursor before appending, as a browser
 * does. goBack, goForward and goTo move the cursor through moveBack and moveForward. Each
 * successful change also sets the back, forward and history buttons on the tool panel of
 * AppContext.contentPanel. Both fields are public, so outside code can read or change them
 * directly.
 */
package acme;

import java.util.LinkedList;

public class NavigationHistory {

   public LinkedList entries;
   public int        position;

   public NavigationHistory() {
      entries  = new LinkedList();
      position = -1;  // empty stack
   }

   public PageEntry addEntry(PageEntry entry) {
      // Entries with a negative page number or page 17 are not recorded and give null.
      if (entry.getPageNumber() < 0) return null;
      if (entry.getPageNumber() == 17) return null;

      // if we're on the same page, there is nothing to do...
      try {
         // The duplicate check compares with the last entry, not the one at position, and returns
         // that existing entry. On an empty list getLast throws, and the catch turns that into a
         // normal append.
         PageEntry pe = (PageEntry) entries.getLast();
         if (pe != null &&
             pe.getPageNumber() == entry.getPageNumber() &&      // same page
             pe.getNode().getId() == entry.getNode().getId() &&  // same node
             pe.getNode().getType() == entry.getNode().getType() ) return pe; // same node type
      } catch (Exception e) {
         // usually indicates an empty stack
      }

      int last = entries.size()-1;
      // With 5 entries and position 2, last is 4, so 2 entries are removed. After the append there
      // are 4 entries and position is 3.
      if (position < last) {
         // we were in a different part of the stack, delete everything
         // after position
         for (int i=0;i<last-position;i++) {
            entries.removeLast();
         }
      }
      entries.addLast(entry);
      position = entries.size()-1;  // last
      // The 33rd entry drops the oldest one and moves position back from 32 to 31, so it still
      // points at the new entry.
      if (entries.size() > 32) {
         entries.removeFirst();
         position--;
      }

      AppContext.contentPanel.getToolPanel().getBackButton().setEnabled(true);
      AppContext.contentPanel.getToolPanel().getForwardButton().setEnabled(false);
      AppContext.contentPanel.getToolPanel().getHistoryButton().setEnabled(true);

      // Returns the stored entry at the cursor, which is the one just appended.
      return (PageEntry) entries.get(position);
   }

   /**
    * Names the tree managers and the selection handler use when a page is shown: the page is
    * recorded as addEntry does.
    */
   public PageEntry onPageChanged(PageEntry entry) {
      return addEntry(entry);
   }

   public PageEntry onEvent(PageEntry entry) {
      return addEntry(entry);
   }

   public PageEntry goForward() {
      return this.moveForward(1);
   }

   public PageEntry goBack() {
      return this.moveBack(1);
   }

   public PageEntry goTo(int stackPosition) {
      if (stackPosition > position) {
         return moveForward(stackPosition-position);
      } else if (stackPosition < position) {
         return moveBack(position-stackPosition);
      }
      // really redundant
      return (PageEntry) entries.get(position);
   }

   private PageEntry moveForward(int count) {
      try {
         // An index outside the list throws, and the catch returns null with position and buttons
         // unchanged.
         PageEntry pe = (PageEntry) entries.get(position+count);
         if (pe == null) return null;
         position += count;

         AppContext.contentPanel.getToolPanel().getBackButton().setEnabled(true);
         // Forward stays enabled only while entries remain after the new position.
         if (position < entries.size()-1) {
            AppContext.contentPanel.getToolPanel().getForwardButton().setEnabled(true);
         } else {
            AppContext.contentPanel.getToolPanel().getForwardButton().setEnabled(false);
         }

         if (entries.size() > 0) AppContext.contentPanel.getToolPanel().getHistoryButton().setEnabled(true);
         else
            AppContext.contentPanel.getToolPanel().getHistoryButton().setEnabled(false);

         return pe;
      } catch (Exception e) {
         // usually indicates an empty stack
      }
      return null;
   }

   private PageEntry moveBack(int count) {
      try {
         PageEntry pe = (PageEntry) entries.get(position-count);
         if (pe == null) return null;
         position -= count;

         // Back is disabled once position reaches 0, the oldest entry.
         if (position > 0) {
            AppContext.contentPanel.getToolPanel().getBackButton().setEnabled(true);
         } else {
            AppContext.contentPanel.getToolPanel().getBackButton().setEnabled(false);
         }

         AppContext.contentPanel.getToolPanel().getForwardButton().setEnabled(true);

         if (entries.size() > 0) {
            AppContext.contentPanel.getToolPanel().getHistoryButton().setEnabled(true);
         } else {
            AppContext.contentPanel.getToolPanel().getHistoryButton().setEnabled(false);
         }

         return pe;
      } catch (Exception e) {
         // usually indicates an empty stack
      }
      return null;
   }

   public void printHistory() {
      System.out.println("        -------------------------------");
      for (int i=0;i<entries.size();i++) {
         if (i == position) System.out.println("      > " + i + " : " + entries.get(i));
         else               System.out.println("        " + i + " : " + entries.get(i));
      }
      System.out.println("        -------------------------------");
   }
}
