/*
 * Offers search suggestions in a popup under a text field as the user types, drawn from an index
 * of tree nodes grouped by display name and a second index keyed by each node's plain unique id.
 * Every document change rebuilds the popup: exact name matches first, then an exact id match, then
 * case-insensitive substring matches on names and ids, up to 28 items in all. When the tree model
 * shows only selected nodes, both indexes are swapped for filtered copies. Activating an item, or
 * calling validateSelection after an item was armed, copies its text into the field and selects or
 * expands its node in the tree.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.TreeContainerBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SearchSuggestPopup implements ImportTask,ActionListener, ChangeListener, DocumentListener {
   // 1=not built yet 2=filtered 3=unfiltered
   short state = 1;

   private final ObjectTreeManager treeFactory;
   /**
    * Name to Vector of FilterableTreeNode; several nodes may share a name.
    */
   private final Hashtable allNodesByName;
   /**
    * Built in the constructor from allNodesByName, one node per plain unique id; if two nodes
    * share that id, the one enumerated last wins.
    */
   private final Hashtable allNodesByKey;
   /**
    * Name and id indexes searched by updateSuggestions: either the filtered copies or aliases of
    * the full indexes.
    */
   private Hashtable filteredByName = null;
   private Hashtable filteredByKey = null;

   private final JTextField textField;
   /**
    * Item last armed or activated; hidePopup resets it to null.
    */
   private TreeNodeMenuItem selected;
   protected JPopupMenu popup;

   public SearchSuggestPopup(ObjectTreeManager treeFactory,Hashtable nodeIndex,JTextField textField) {
      this.treeFactory = treeFactory;
      this.textField = textField;
      this.allNodesByName = nodeIndex;

      allNodesByKey = new Hashtable();
      Enumeration e = allNodesByName.keys();
      while (e.hasMoreElements()) {
         String key = (String)e.nextElement();
         Vector u = (Vector)allNodesByName.get(key);
         for (int k=0;k<u.size();k++) {
            FilterableTreeNode ftn = (FilterableTreeNode)u.get(k);
            NodeInfo2 tn = (NodeInfo2)ftn.getUserObject();
            String realKey = tn.plainUniqueId();
            allNodesByKey.put(realKey,ftn);
         }//rof
      }//elihw
   }//SearchSuggestPopup(...)

   /**
    * Each node is replaced by the node found under its unique id in the tree factory's current
    * node index, and is left out only when that node's select state and filter state both equal 1.
    * A name whose nodes are all left out gets no entry at all, so it can match neither exactly nor
    * by substring.
    */
   public void rebuildFilter() {
      filteredByName = new Hashtable();
      filteredByKey = new Hashtable();
      Enumeration e = allNodesByName.keys(); // iterate on all the careable nodes
      while (e.hasMoreElements()) {
         String key = (String)e.nextElement();
         Vector u = new Vector();
         Vector theNodes = (Vector)allNodesByName.get(key);
         for (int k=0;k<theNodes.size();k++) {
            NodeInfo2 pnTN = (NodeInfo2)((FilterableTreeNode)theNodes.get(k)).getUserObject();
            String realKey = pnTN.plainUniqueId();
            String uniqueId = pnTN.getUniqueId();
            // now retrieve the filterable node for the plain NodeInfo2 entry
            FilterableTreeNode ftn = (FilterableTreeNode)treeFactory.getNodeIndex().get(uniqueId);
            NodeInfo2 tn = (NodeInfo2)ftn.getUserObject();
            if (tn.getSelectState() == 1
                  && tn.getFilterState() == 1) {
               // do nothing; this node will be removed from search
            } else {
               u.add(ftn); // for filtered-by-name search, add a list of filterable nodes for that key
               // The id index stays keyed by the plain id, while the lookup above uses the full
               // unique id.
               filteredByKey.put(realKey,ftn); // for filtered-by-id search, add a single node for that id
            }//fi
         }//rof k
         if (u.size()>0) filteredByName.put(key,u);
      }//elihw
   }//rebuildFilter()

   public void changedUpdate(DocumentEvent e) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ","changedUpdate");
      updateSuggestions(e);
   }

   public void insertUpdate(DocumentEvent e) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ","insertUpdate");
      updateSuggestions(e);
   }//insertUpdate(DocumentEvent)/1

   public void removeUpdate(DocumentEvent e) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ","removeUpdate");
      updateSuggestions(e);
   }//removeUpdate(DocumentEvent)/1

   public void actionPerformed(ActionEvent e) { // validate
      TreeNodeMenuItem item = (TreeNodeMenuItem)e.getSource();
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[srch tree list]  ",">>> item validated "+item.getNode());
      selected = item;
      validateSelection();
   }//actionPerformed(ActionEvent)

   public void stateChanged(ChangeEvent e) {
      TreeNodeMenuItem item = (TreeNodeMenuItem)e.getSource();
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ",">>> last item selected "+item.getNode());
      selected = item;
   }//stateChanged(ChangeEvent)

   private void updateSuggestions(DocumentEvent e) {
      // Filtered indexes are rebuilt when coming from state 1 or 3, full indexes are aliased when
      // coming from 1 or 2; staying in the same mode reuses what was built, so select-state
      // changes made meanwhile are not seen until the mode changes.
      if (treeFactory.getTreeModelRef().getShowingOnlySelectedNodes()) {
         if (state == 1 || state == 3) {
            rebuildFilter();
            state = 2;
         }//fi
      } else {
         if (state == 1 || state == 2) {
            filteredByName = allNodesByName;
            filteredByKey = allNodesByKey;
            state = 3;
         }//fi
      }//fi
      Document doc = e.getDocument();
      try {
         // The whole field text is the pattern, whatever part was edited.
         String current = doc.getText(0,doc.getLength());
         int truncated = 0; // set when an exact-match list was cut short
         int displayedNames = 0;
         int displayedSimIds = 0;
         int displayedSimNames = 0;
         int displayedNb = 0;

         // A new popup is built on each change; the previous one is not reused.
         popup = new JPopupMenu();

         // Exact name lookup is case-sensitive. With 30 nodes named "Login", items 1 to 28 are
         // added, the 29th pass adds a "..." label, sets truncated and breaks, and the substring
         // searches below are skipped.
         if (filteredByName.keySet().contains(current)) {
            Vector v = (Vector)filteredByName.get(current);
            int nb = v.size();
            if (nb > 0) {
               for (int k=0;k<nb;k++) {
                  CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ","> exact name choice: "+v.elementAt(k));
                  if (displayedNb >= 28) {
                     truncated = 1;
                     JLabel item2 = new JLabel("...");
                     popup.add(item2);
                     break;
                  }
                  FilterableTreeNode node = (FilterableTreeNode)v.elementAt(k);
                  TreeNodeMenuItem item2 = new TreeNodeMenuItem(node);
                  ElementIconLoader.setSearchMenuIcon(item2,node,true);
                  item2.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
                  item2.setMinimumSize(textField.getSize());
                  item2.addActionListener(this);
                  item2.addChangeListener(this);
                  popup.add(item2);
                  displayedNb++;
               }//rof k
            }//fi
         }//fi
         // The exact id match comes after the name matches and shares the same 28-item cap.
         if (filteredByKey.keySet().contains(current)) {
            FilterableTreeNode node = (FilterableTreeNode)filteredByKey.get(current);
            if (node != null) {
               CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ","> exact id choice: "+node);
               if (displayedNb >= 28) {
                  truncated = 1;
                  JLabel item2 = new JLabel("...");
                  popup.add(item2);
               } else {
                  TreeNodeMenuItem item2 = new TreeNodeMenuItem(node);
                  ElementIconLoader.setSearchMenuIcon(item2,node,true);
                  item2.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
                  item2.setMinimumSize(textField.getSize());
                  item2.addActionListener(this);
                  item2.addChangeListener(this);
                  popup.add(item2);
                  displayedNb++;
               }//fi
            }//fi
         }//fi

         if (truncated == 0) {
            // Substring matches are added only when no exact list was cut short. An empty field
            // matches every name and id except an empty one, since indexOf of an empty string is
            // 0, so up to 28 items appear.
            Vector v = findSimilarNames(filteredByName,current);
            int nb = v.size();
            if (nb > 0) {
               for (int k=0;k<nb;k++) {
                  CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ","> similar name choice: "+v.elementAt(k));
                  if (displayedNb >= 28) {
                     JLabel item2 = new JLabel("...");
                     popup.add(item2);
                     break;
                  }
                  FilterableTreeNode node = (FilterableTreeNode)v.elementAt(k);
                  TreeNodeMenuItem item2 = new TreeNodeMenuItem(node);
                  // The icon call gets false for substring matches and true for exact ones.
                  ElementIconLoader.setSearchMenuIcon(item2,node,false);
                  item2.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
                  item2.setMinimumSize(textField.getSize());
                  item2.addActionListener(this);
                  item2.addChangeListener(this);
                  popup.add(item2);
                  displayedNb++;
               }//rof k
            }//fi
            v = findSimilarIds(filteredByKey,current);
            nb = v.size();
            if (nb > 0) {
               for (int k=0;k<nb;k++) {
                  CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[srch tree list]  ","> similar id choice: "+v.elementAt(k));
                  if (displayedNb >= 28) {
                     JLabel item2 = new JLabel("...");
                     popup.add(item2);
                     break;
                  }
                  FilterableTreeNode node = (FilterableTreeNode)v.elementAt(k);
                  TreeNodeMenuItem item2 = new TreeNodeMenuItem(node);
                  ElementIconLoader.setSearchMenuIcon(item2,node,false);
                  item2.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
                  item2.setMinimumSize(textField.getSize());
                  item2.addActionListener(this);
                  item2.addChangeListener(this);
                  popup.add(item2);
                  displayedNb++;
               }//rof k
            }//fi
         }//fi

         if (popup != null) {
            if (displayedNb > 0) {
               showPopup();
            } else {
               showPopup();
               hidePopup();
            }//fi
         }//fi
      } catch (BadLocationException x) {
         // A failed text read is only traced and printed; no popup is shown for that change.
         CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[srch tree list]  ","Bad Location Exception !");
         x.printStackTrace();
      }//yrt
   }//updateSuggestions(DocumentEvent)/1

   /**
    * Returns every node under each name that contains the pattern, ignoring case, except a name
    * exactly equal to it. Because that exclusion is case-sensitive, typing "login" lists the
    * "Login" nodes here even though the exact lookup missed them. Order follows Hashtable
    * enumeration and is unspecified.
    */
   private Vector findSimilarNames(Hashtable nameIndex,String pattern) {
      Vector v = new Vector();
      Enumeration e = nameIndex.keys();
      while (e.hasMoreElements()) {
         String name = (String)e.nextElement();
         if (name.toLowerCase().indexOf(pattern.toLowerCase()) >= 0 && (!name.equals(pattern)))
            v.addAll((Vector)nameIndex.get(name));
      }//elihw
      return v;
   }//findSimilarNames()

   /**
    * Same rule as findSimilarNames applied to ids, adding one node per matching id.
    */
   private Vector findSimilarIds(Hashtable idIndex,String pattern) {
      Vector v = new Vector();
      Enumeration e = idIndex.keys();
      while (e.hasMoreElements()) {
         String id = (String)e.nextElement();
         if (id.toLowerCase().indexOf(pattern.toLowerCase()) >= 0 && (!id.equals(pattern)))
            v.add(idIndex.get(id));
      }//elihw
      return v;
   }//findSimilarIds()

   public void showPopup() {
      // Shown just below the field; focus goes back to it so typing can continue.
      popup.show(textField,0,textField.getHeight());
      textField.requestFocus();
   }//showPopup()

   public void hidePopup() {
      popup.removeAll();
      popup.setVisible(false);
      selected = null;
   }//hidePopup()

   /**
    * Acts on the last armed or activated item; with none, only a level-2 trace happens.
    */
   public void validateSelection() {
      if (selected != null) {
         CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[srch tree list]  ","Validating the entry "+selected.getNode());
         textField.setText(selected.toString());
         selectNode(selected.getNode());
      } else {
         CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[srch tree list]  ","Nothing selected !!!");
      }//fi
   }//validateSelection()

   /**
    * The id from idFromUniqueId must be non-blank and must not start with "Z_", otherwise nothing
    * is selected. A TreeContainerBase model selects the item by id through PanelNavigator, any
    * other model expands the node in the tree; both paths hide the popup.
    */
   public void selectNode(FilterableTreeNode node) {
      NodeInfo2 tn2 = (NodeInfo2)node.getUserObject();
      String id = tn2.idFromUniqueId(tn2.getUniqueId());
      if (id == null || id.trim().length() == 0 || id.startsWith("Z_")) {
         CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[srch tree list]  ","cannot select root or a null node !!!");
         hidePopup();
      } else {
         if (treeFactory.getTreeModelRef() instanceof TreeContainerBase) {
            PanelNavigator.selectItem(id,true);
         } else {
            PanelNavigator.expandTreeNode(treeFactory,node);
         }//fi
         hidePopup();
      }//fi
   }//selectNode(FilterableTreeNode)

}//class SearchSuggestPopup
