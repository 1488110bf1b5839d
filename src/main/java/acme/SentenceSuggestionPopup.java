/*
 * Offers completion suggestions for a text component as a pop-up under the field, taken from the
 * string values of a map. Insert and remove events on the document both lead to updatePopup, which
 * rebuilds the whole menu from the current text: first an item for an exact match, then the prefix
 * matches found by findSimilar, capped with a "..." marker. Clicking an item calls
 * actionPerformed, which records the item and hands off to validateSelection to copy its text into
 * the field and hide the menu. popupMenu and selectedItem are shared between these calls, and
 * popupMenu exists only after the first document change.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class SentenceSuggestionPopup
implements ImportTask, ActionListener, DocumentListener
{
    /**
     * Icon flags passed to ElementIconLoader for prefix-match items; the exact-match item uses 16
     * instead.
     */
    private final short               flags;
    /**
     * The candidate sentences are the map's values, which must be Strings; the keys only set the
     * order in which suggestions appear.
     */
    private final TreeMap             choices;
    private final JTextComponent      textField;
    /**
     * Holds the item chosen by the last click; it is cleared whenever the pop-up is hidden.
     */
    private LabeledMenuItem           selectedItem;
    protected JPopupMenu              popupMenu;
    /**
     * showPopup sets this to false and hidePopup sets it to true.
     */
    private boolean                   popupHidden                                 = false;

    
    /**
     * Constructor.
     * 
     * @param flags
     * @param choices
     * @param textField
     */
    public SentenceSuggestionPopup(
            short                     flags,
            TreeMap                   choices,
            JTextComponent            textField)
    {

        this.flags      = flags;
        this.choices    = choices;
        this.textField  = textField;
        
    } // constructor


    
    /**
     * Do nothing when attributes changed.
     */
    public void changedUpdate(
            DocumentEvent             e)
    {
        
    } // changedUpdate
    
    
    
    /**
     * Update choices when inserting characters.
     */
    public void insertUpdate(
            DocumentEvent             e)
    {

        CTraceUtils.trace(
                (short) 4,
                AppContext.traceLevel,
                true, 
                "[srch sent list]  ",
                "insertUpdate");

        // Insertions and removals take the same path, so the menu always reflects the full current
        // text, not only the change.
        updatePopup(e);
        
    } // insertUpdate
    
    
    
    /**
     * Update choices when removing characters.
     */
    public void removeUpdate(
            DocumentEvent             e)
    {

        CTraceUtils.trace(
                (short) 4,
                AppContext.traceLevel,
                true, 
                "[srch sent list]  ",
                "removeUpdate");
        
        updatePopup(e);
        
    } // removeUpdate
    
    
    
    /**
     * Selection from pop-up list.
     */
    public void actionPerformed(ActionEvent e)
    {
        
        // Only menu items built in updatePopup register this listener, so the source is always a
        // LabeledMenuItem.
        final LabeledMenuItem           item = (LabeledMenuItem)e.getSource();
        
        CTraceUtils.trace(
                (short) 3,
                AppContext.traceLevel,
                true, 
                "[srch sent list]  ",
                ">>> item clicked " + item.getValue());

        selectedItem = item;
        validateSelection();
        
    } // actionPerformed
    
    
    
    /**
     * Rebuild the suggestion pop-up from the current document text.
     */
    private void updatePopup(
            DocumentEvent             e)
    {
   
        final Document                doc = e.getDocument();
        String                        s;
        Vector                        v;
        int                           count;
        int                           menuItemCount;
        LabeledMenuItem               mi;
        JLabel                        moreSign;
        final int                     maxPopupCount = 18;
        
        
        try
        {
            // The search pattern is the whole document text, not the word at the caret.
            s             = doc.getText(0, doc.getLength());
            count         = 0;
            menuItemCount = 0;
            
            //
            // prepare a new pop-up menu.
            //
            
            popupMenu = new JPopupMenu();
            
            //
            // display same value
            //
                        
            if (choices.containsValue(s))
            {

                CTraceUtils.trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[srch sent list]  ",
                        "> exact choice: " + s);
                
                // The exact match comes first, with a label from sentenceToLabel and icon flag 16;
                // the prefix matches below use leftWithIndicators and the instance flags.
                mi = new LabeledMenuItem(
                        CTextUtils.sentenceToLabel(s, 255),
                        s);
                
                ElementIconLoader.setMenuItemIcon(
                        (short) 16,
                        mi,
                        true);
                
                mi.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                // Each item is at least as wide and tall as the text field, so the menu is never
                // narrower than the field.
                mi.setMinimumSize(textField.getSize());
                mi.addActionListener(this);
                popupMenu.add(mi);
                
                menuItemCount++;
                
            }

            //
            // display the propositions
            //
            
            v = findSimilar(choices, s);
            // findSimilar leaves out the exact text, so the exact item above is never listed
            // twice.
            count = v.size();
            
            if (count > 0)
            {
                
                for (int i = 0; i < count; i++)
                {

                    
                    CTraceUtils.trace(
                            (short) 4,
                            AppContext.traceLevel,
                            true, 
                            "[srch sent list]  ",
                            "> similar choice: " + (String)v.elementAt(i));
                    
                    // The cap of 18 counts the exact item too. For example, an exact match plus 20
                    // prefix matches shows the exact item, the first 17 matches and "...". Exactly
                    // 18 prefix matches with no exact match show all 18 and no "...", because the
                    // loop ends before the check is reached.
                    if (menuItemCount >= maxPopupCount)
                    {
                        
                        moreSign = new JLabel("...");
                        popupMenu.add(moreSign);
                        
                        break;
                        
                    } // if (menuItemCount >= maxPopupCount)
                
                    // s is reused here, so after the loop it no longer holds the document text.
                    s = (String)v.elementAt(i);
                    
                    mi = new LabeledMenuItem(
                            CTextUtils.leftWithIndicators(
                                    s,
                                    255),
                            s);
                    
                    ElementIconLoader.setMenuItemIcon(
                            flags,
                            mi,
                            false);
                    
                    mi.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    mi.setMinimumSize(textField.getSize());
                    mi.addActionListener(this);
                    popupMenu.add(mi);
                    
                    menuItemCount++;

                } // for
                
            } // if (count > 0)
            
            //
            // display the popup depending on the number of matches
            //
            
            if (popupMenu != null)
            { 

                // With items, the menu opens under the field. With none, it is shown and then
                // hidden at once, which empties it, clears selectedItem and marks it hidden.
                if (menuItemCount > 0)
                {

                    showPopup();

                }
                else
                {

                    showPopup();
                    hidePopup();

                } // if (menuItemCount > 0)

            } // if (popupMenu != null)
            
        } // try
        catch (BadLocationException exception)
        {

            CTraceUtils.trace(
                    (short) 1,
                    AppContext.traceLevel,
                    true, 
                    "[srch sent list]  ",
                    "Bad Location Exception !");
            
            // getText throws before popupMenu is replaced, so on this failure the previous menu
            // stays as it was.
            exception.printStackTrace();
            
        } // catch
        
    } // updatePopup
    
    
    
    /**
     * Find similar entries.
     */
    private Vector findSimilar(
            TreeMap                   choices,
            String                    pattern)
    {

        // Collects every value that starts with the pattern but differs from it, in the map's key
        // order. For example, the pattern "ab" over the values "abc", "ab" and "xab" yields only
        // "abc", and an empty pattern yields every non-empty value.
        final Vector                  v = new Vector();
        Set                           s;
        Iterator                      i;
        Map.Entry                     me;
        String                        txt;
        
        s = choices.entrySet();
        i = s.iterator();
        
        while (i.hasNext())
        { 

            me  = (Map.Entry)i.next();
            txt = (String)me.getValue();

            if ((txt.startsWith(pattern))
            &&  (!txt.equals(pattern)))
            {

                v.add(txt);

            }
            
        } // while (i.hasNext())

        return v;
        
    } // findSimilar
    

    
    /**
     * Display the pop-up list of suggestion.
     */
    public void showPopup()
    {    
        
        // The menu is placed at the field's left edge, just below its bottom. Focus is then
        // requested back, so typing continues in the field rather than in the menu.
        popupMenu.show(textField, 0, textField.getHeight());  
        
        textField.requestFocus();
        popupHidden = false;
        
    } // showPopup

    
    
    /**
     * Hide the pop-up list of suggestion.
     */
    public void hidePopup()
    {

        // removeAll drops the items before hiding, so no old entries remain if the same menu is
        // shown again.
        popupMenu.removeAll();
        popupMenu.setVisible(false);
        selectedItem = null;
        popupHidden = true;
        
    } // hidePopup
    
    
    
    /**
     * Verify if the entry selected is valid.
     */
    public void validateSelection()
    {    
            
        if(selectedItem != null)
        {
            
            // The item's text is copied only while the menu still has entries. setText replaces
            // the document content, so any document listeners on it fire before hidePopup clears
            // the menu and the selection.
            if(popupMenu.getSubElements().length > 0)
            {

                CTraceUtils.trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true, 
                        "[srch sent list]  ",
                        "Validating the entry " + selectedItem.getValue());
                
                textField.setText(selectedItem.getValue());
                hidePopup();
                
            }
            else
            {
                
                CTraceUtils.trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true, 
                        "[srch tree list]  ",
                        "No item matches");
                
            } // if (popupMenu.getSubElements().length > 0)

        }
        else
        {
            
            CTraceUtils.trace(
                    (short) 3,
                    AppContext.traceLevel,
                    true, 
                    "[srch tree list]  ",
                    "Nothing selected !!!");
            
        } // if (selectedItem != null)  
                
    } // validateSelection

    
    
} // class

// end of file
