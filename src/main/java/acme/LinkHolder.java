package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.JLabel;

/**
 * A label that links to a named element (an item's prefixed id such as "R_3"): a click on it,
 * forwarded by the tree and table mouse handlers, navigates to that element. Tree renderers use
 * it transparent, tables opaque so their row colours show.
 */
public class LinkHolder extends JLabel
{
    /** the element a click navigates to; none when null, blank or starting with "Z_". */
    String elementName;

    /** an anchor cell of a table (opaque). */
    public LinkHolder(String pText, String pElementName)
    {
        this(pText, pElementName, true);
    }

    public LinkHolder(String pText, String pElementName, boolean pOpaque)
    {
        super(pText);
        elementName = pElementName;
        setOpaque(pOpaque);
        setForeground(IConstantsStyle.COLOR_ANCHOR_UNVISITED);
        // Each label gets its own listener holding this label, so a click handler can read this
        // label's elementName.
        addMouseListener(new LinkClickListener(this));
    }
}
