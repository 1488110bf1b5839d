package acme;

import static org.junit.Assert.*;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

import org.junit.Test;

/**
 * A boolean form item is modified while its value differs from the value it was built with, and
 * its highlight follows; going back to the first value clears both.
 */
public class ModifiedStateListenerTest
{
    /** a boolean item over a plain check box, as the check box form items are built. */
    static class BoxItem extends BooleanItemCore
    {
        final JCheckBox box = new JCheckBox();

        BoxItem(boolean pChecked)
        {
            box.setSelected(pChecked);
            // originalValue is read after setSelected, so the item starts unmodified with the
            // value it was built with.
            originalValue = getStringValue();
        }

        @Override
        public String getStringValue()
        {
            // These are the strings the listener compares against originalValue.
            return box.isSelected() ? "1" : "0";
        }
    }

    @Test
    public void modifiedFollowsTheDifferenceFromTheOriginalValue()
    {
        BoxItem lItem = new BoxItem(false);
        JLabel lHighlight = new JLabel();
        lItem.highlight = lHighlight;
        ModifiedStateListener lListener = new ModifiedStateListener(lItem);

        lItem.box.setSelected(true);
        // The listener is not registered on the box, so setSelected does not reach it and
        // stateChanged is called by hand.
        lListener.stateChanged(new ChangeEvent(lItem.box));
        assertTrue(lItem.modified);
        assertEquals(IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG, lHighlight.getBackground());

        lItem.box.setSelected(false);
        lListener.stateChanged(new ChangeEvent(lItem.box));
        assertFalse(lItem.modified);
    }

    @Test
    public void withoutHighlightOnlyTheFlagChanges()
    {
        BoxItem lItem = new BoxItem(true);
        // highlight stays null here, so the listener has to change the flag without touching a
        // highlight.
        ModifiedStateListener lListener = new ModifiedStateListener(lItem);
        lItem.box.setSelected(false);
        lListener.stateChanged(new ChangeEvent(lItem.box));
        assertTrue(lItem.modified);
    }
}
