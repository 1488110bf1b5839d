package com.zenrano.xcommon;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Styled document that colours pseudo HTML tags such as [b] for bold, as well
 * as %parameters%, while the user types.
 */
public class CPseudoHtmlDocument
    extends DefaultStyledDocument {

    // Instantiate some attributes sets
    private final SimpleAttributeSet
        plain            = new SimpleAttributeSet(),
        bold             = new SimpleAttributeSet(),
        italic           = new SimpleAttributeSet(),
        underline        = new SimpleAttributeSet(),
        presentation     = new SimpleAttributeSet(),
        table            = new SimpleAttributeSet(),
        tableRow         = new SimpleAttributeSet(),
        tableCell        = new SimpleAttributeSet(),
        unorderedList    = new SimpleAttributeSet(),
        orderedList      = new SimpleAttributeSet(),
        listItem         = new SimpleAttributeSet(),
        fireBrick        = new SimpleAttributeSet(),
        steelBlue        = new SimpleAttributeSet(),
        chocolate        = new SimpleAttributeSet(),
        darkSeaGreen     = new SimpleAttributeSet(),
        dimGray          = new SimpleAttributeSet(),
        goldenRod        = new SimpleAttributeSet(),
        sienna           = new SimpleAttributeSet(),
              tbd        = new SimpleAttributeSet(),
             abbr        = new SimpleAttributeSet(),
              image      = new SimpleAttributeSet(),
        anchor           = new SimpleAttributeSet(),
        param            = new SimpleAttributeSet(),
        pdnl             = new SimpleAttributeSet(),
        highlight        = new SimpleAttributeSet()
    ;

    JTextPane pane;

    /**
     * Position currently being styled (so handlers don't need to be given it)
     */
    private int position = 0;

    /**
     * If true then we'll paint PDNL too.
     */
    boolean pdnlEnabled;


    /**
     * Construct a pseudo html document
     */
    public CPseudoHtmlDocument(final JTextPane pane) {
        this(pane, false/*pdnlEnabled*/);
    }


    /**
     * Constructor
     */
    public CPseudoHtmlDocument(
        final JTextPane pane,
        final boolean pdnlEnabled) {

        this.pane        = pane;
        this.pdnlEnabled = pdnlEnabled;

        // Set up styles
        StyleConstants.setForeground(bold, IConstantsStyle.COLOR_BOLD);
        StyleConstants.setBold(bold, true);
        StyleConstants.setForeground(italic, IConstantsStyle.COLOR_ITALIC);
        StyleConstants.setBold(italic, true);
        StyleConstants.setForeground(underline, IConstantsStyle.COLOR_UNDERLINE);
        StyleConstants.setBold(underline, true);
        StyleConstants.setForeground(presentation, IConstantsStyle.COLOR_PRESENTATION);
        StyleConstants.setBold(presentation, true);
        StyleConstants.setForeground(table, IConstantsStyle.COLOR_TABLE);
        StyleConstants.setBold(table, true);
        StyleConstants.setForeground(tableRow, IConstantsStyle.COLOR_TR);
        StyleConstants.setBold(tableRow, true);
        StyleConstants.setForeground(tableCell, IConstantsStyle.COLOR_TD);
        StyleConstants.setBold(tableCell, true);
        StyleConstants.setForeground(unorderedList, IConstantsStyle.COLOR_UL);
        StyleConstants.setBold(unorderedList, true);
        StyleConstants.setForeground(orderedList, IConstantsStyle.COLOR_OL);
        StyleConstants.setBold(orderedList, true);
        StyleConstants.setForeground(listItem, IConstantsStyle.COLOR_LI);
        StyleConstants.setBold(listItem, true);
        StyleConstants.setForeground(image, IConstantsStyle.COLOR_IMG);
        StyleConstants.setBold(image, true);
        StyleConstants.setForeground(anchor, IConstantsStyle.COLOR_URL);
        StyleConstants.setBold(anchor, true);
        StyleConstants.setForeground(fireBrick, IConstantsStyle.COLOR_FIREBRICK);
        StyleConstants.setBold(fireBrick, true);
        StyleConstants.setForeground(steelBlue, IConstantsStyle.COLOR_STEELBLUE);
        StyleConstants.setBold(steelBlue, true);
        StyleConstants.setForeground(chocolate, IConstantsStyle.COLOR_CHOCOLATE);
        StyleConstants.setBold(chocolate, true);
        StyleConstants.setForeground(darkSeaGreen, IConstantsStyle.COLOR_DARKSEAGREEN);
        StyleConstants.setBold(darkSeaGreen, true);
        StyleConstants.setForeground(dimGray, IConstantsStyle.COLOR_DIMGRAY);
        StyleConstants.setBold(dimGray, true);
        StyleConstants.setForeground(goldenRod, IConstantsStyle.COLOR_GOLDENROD);
        StyleConstants.setBold(goldenRod, true);
        StyleConstants.setForeground(sienna, IConstantsStyle.COLOR_SIENNA);
        StyleConstants.setBold(sienna, true);
        StyleConstants.setForeground(param, IConstantsStyle.COLOR_PARAM);
        StyleConstants.setBold(param, true);
        if (pdnlEnabled) {
            StyleConstants.setForeground(pdnl, IConstantsStyle.COLOR_PDNL);
            StyleConstants.setBold(pdnl, true);
        }
        StyleConstants.setForeground(highlight, new Color(150, 150, 0));
        StyleConstants.setBold(highlight, true);

    }// CPseudoHtmlDocument()


    /**
     * While obtaining the text from the document get rid of any negative
     * lengths since they would cause issues.
     */
    @Override
    public void getText(
        final int      offset,
        final int      length,
        final Segment  segment) {

        // A negative length is clamped to 0, and any failure is only printed, so callers of this
        // overload never see BadLocationException and the segment may be left unfilled.
        if (length < 0) {
            System.err.println(">>>>>Getting rid of negative length " + length);
        }

        try {
            super.getText(offset, Math.max(length, 0), segment);
        } catch (Exception e) {
            System.err.println(">>>>>" +
                new Exception("Offset/length/text: " + offset + "/" + length));
            System.err.println(">>>>>" + e);
        }

    }//getText()


    /**
     * Apply the appropriate style based on the character at
     * the current position.
     */
    private void applyStyleAtCaret(
        final boolean pBlnTagsEnabled) { // [Caret is position member]

        // The default is a space, so if the position cannot be read the code falls through to the
        // word branch rather than matching a tag.
        char lchrChar = ' '; // Initialised

        // Obtain the character at the current position
        try { lchrChar = getText(position,1).charAt(0); } catch (BadLocationException e) {}

        int posOpen, posClose;

        // If it's an open bracket then try and apply a style assuming there is
        // some content!
        if (lchrChar == '[') {

            posOpen = position;

            posClose = findCloseBracketForward(position + 1, pBlnTagsEnabled);

            applyTagStyle(posOpen, posClose);

        } // If open bracket

        //
        // If it's a close bracket then find the previous open bracket and
        // try to apply a style
        //
        else if (lchrChar == ']') {

            posClose = position;

            posOpen = findOpenBracketBackward(position - 1, pBlnTagsEnabled);

            applyTagStyle(posOpen, posClose);

        } // If closed bracket

        //
        // If it's a percentage symbol then find the closing one
        //
        else if (lchrChar == '%') {

            posOpen = position;

            posClose = findPercentForward(position + 1, pBlnTagsEnabled);

            // The inner range excludes both '%' signs. For example, with '%' at 4 and at 9, the
            // style is applied to offsets 5 to 8.
            if (posClose >= 0) {
                // Style only what is between the two % symbols
                applyParamStyle(posOpen + 1, posClose - 1);
            }

        } // If %

        //
        // If it's neither of these then find the closest open/close brackets
        // and try applying a style to all the text
        //
        else {

            // The word branch tries the bracket span, then the %...% span, then the word bounded
            // by white space, in that order, so a later match can override the style set by an
            // earlier one.
            posOpen = findOpenBracketBackward(position - 1, pBlnTagsEnabled);
            posClose = findCloseBracketForward(position, pBlnTagsEnabled);

            if (posOpen >= 0 && posClose >= 0) {
                applyTagStyle(posOpen, posClose);
            }

            //
            // Pick up character parameters too
            //
            posOpen = findPercentBackward(position - 1, pBlnTagsEnabled);
            posClose = findPercentForward(position, pBlnTagsEnabled);

            if (posOpen >= 0 && posClose >= 0) {
                applyParamStyle(posOpen + 1, posClose - 1);
            }

            //
            // Search for the surrounding white space and apply style to the word
            //
            posOpen = findSpaceBackward(position - 1, pBlnTagsEnabled);
            posClose = findSpaceForward(position, pBlnTagsEnabled);

            if (posOpen >= 0 && posClose >= 0) {

                // If the open position is right at the beginning of the
                // text then include the first character too.
                if (posOpen == 0) {
                    posOpen--;
                }

                // The word between the spaces is matched against the PDNL keywords in
                // applyTagStyle; anything else is set back to plain.
                applyTagStyle(posOpen + 1, posClose - 1);

            }

        }// Else open/close bracket

    }// applyStyleAtCaret()


    /**
     * Find the opening bracket before the specified position.
     */
    private int findOpenBracketBackward(int offset, final boolean pBlnTagsEnabled) {

        char lchrChar;

        while (offset >= 0) {

            try {

                lchrChar = getText(offset, 1).charAt(0);

                // As soon as we hit an open bracket we're good to go
                if (lchrChar == '[') {
                    return offset;
                }

                // Or abort in tag mode at a close bracket, % or white space
                else if (
                    pBlnTagsEnabled &&
                    (lchrChar == ']' || lchrChar == '%' || lchrChar == ' ' ||
                     lchrChar == '\n' || lchrChar == '\r' || lchrChar == '\t')) {
                    // In tag mode, a tag cannot cross white space, '%' or the opposite bracket, so
                    // the search stops as soon as it meets one of them.
                    return -1;
                }

            } catch (BadLocationException e) { e.printStackTrace(); }

            offset -=1;

        }// While not at offset 0

        // If the user has chosen to enable tags, and if we're up to now this
        // point then there isn't an open bracket.  Return an invalid position
        // to let the caller know.  Otherwise return offset 0
        return pBlnTagsEnabled ? -1 : 0;

    }// findOpenBracketBackward()


    /**
     * Find the closing bracket after the specified position
     */
    private int findCloseBracketForward(int offset, final boolean pBlnTagsEnabled) {

        char lchrChar;

        // Now parse this character by character until we hit a ']'
        while (true) {

            try {

                // Obtain character at this position
                lchrChar = getText(offset, 1).charAt(0);

                // As soon as we hit a close bracket we're good to go
                if (lchrChar == ']') {
                    return offset;
                }

                // Or abort in tag mode at an open bracket, % or white space
                else if (
                    pBlnTagsEnabled &&
                    (lchrChar == '[' || lchrChar == '%' || lchrChar == ' ' ||
                     lchrChar == '\n' || lchrChar == '\r' || lchrChar == '\t')) {
                    return -1;
                }

            } catch (BadLocationException e) {
                // If we've got to the end of the text then presumably there is no
                // close bracket, so if tags are disabled then simply return the previous
                // character position, otherwise return -ve
                return pBlnTagsEnabled ? -1 : offset -1;
            }

            offset +=1;

        }// While not at end of text

    }// findCloseBracketForward()


    /**
     * Find % before the specified position
     */
    private int findPercentBackward(int offset, final boolean pBlnTagsEnabled) {

        char lchrChar;

        while (offset >= 0) {

            try {

                lchrChar = getText(offset, 1).charAt(0);

                // As soon as we hit a percentage we're good to go
                if (lchrChar == '%') {
                    return offset;
                }

                // As soon as we hit a white space it's a no-no
                else if (
                    pBlnTagsEnabled &&
                    (lchrChar == ' ' || lchrChar == '\n' || lchrChar == '\r' || lchrChar == '\t')) {
                    return -1;
                }

            } catch (BadLocationException e) { e.printStackTrace(); }

            offset -=1;

        }// While not at offset 0

        //
        // If the user has chosen to enable tags, and if we're up to now this
        // point then there isn't a %.  Return an invalid position
        // to let the caller know.  Otherwise return offset 0
        //
        return pBlnTagsEnabled ? -1 : 0;

    }// findPercentBackward()


    /**
     * Find % after the specified position
     */
    private int findPercentForward(int offset, final boolean pBlnTagsEnabled) {

        char lchrChar;

        while (true) {

            try {

                // Obtain character at this position
                lchrChar = getText(offset, 1).charAt(0);

                // As soon as we hit a percentage we're good to go
                if (lchrChar == '%') {
                    return offset;
                }

                // As soon as we hit a white space it's a no-no
                else if (
                    pBlnTagsEnabled &&
                    (lchrChar == ' ' || lchrChar == '\n' || lchrChar == '\r' || lchrChar == '\t')) {
                        return -1;
                }

            } catch (BadLocationException e) {
                // If we've got to the end of the text then presumably there is no
                // closing %, so if tags are disabled then simply return the end
                // position, otherwise return -ve
                return pBlnTagsEnabled ? -1 : offset;
            }

            offset +=1;

        }// While not at end of text

    }// findPercentForward()


    /**
     * Find white space before the specified position
     * Returns zero if nothing found.
     */
    private int findSpaceBackward(int offset, final boolean pBlnTagsEnabled) {

        char lchrChar;

        while (offset >= 0) {

            try {

                lchrChar = getText(offset, 1).charAt(0);

                // As soon as we hit a white space we're good to go (return the
                // character position).
                if (
                    lchrChar == ' ' ||
                    lchrChar == '\n' || lchrChar == '\r' || lchrChar == '\t') {
                    return offset;
                }

                //
                // Or if % or brackets are reached then abort in tag mode
                //
                else if (
                    pBlnTagsEnabled &&
                    (lchrChar == '%' || lchrChar == '[' || lchrChar == ']')) {
                    return -1;
                }

            } catch (BadLocationException e) { e.printStackTrace(); }

            offset -=1;

        }// While not at offset 0

        // Running off the start returns 0 even in tag mode, so callers cannot tell this apart from
        // white space at offset 0.
        return 0;

    }// findSpaceBackward()


    /**
     * Find white space forward of the specified position
     */
    private int findSpaceForward(int offset, final boolean pBlnTagsEnabled) {

        char lchrChar;

        while (true) {

            try {

                // Obtain character at this position
                lchrChar = getText(offset, 1).charAt(0);

                // As soon as we hit a white space we're good to go
                if (
                    lchrChar == ' ' ||
                    lchrChar == '\n' || lchrChar == '\r' || lchrChar == '\t') {
                    return offset;
                }

                //
                // Or if % or brackets are reached then abort
                //
                else if (
                    pBlnTagsEnabled &&
                    (lchrChar == '%' || lchrChar == '[' || lchrChar == ']')) {
                    return -1;
                }

            } catch (BadLocationException e) {
                //
                // If we've got to the end of the text then presumably there are
                // no trailing spaces, so simply return the previous character
                // position
                //
                return offset -1;
            }

            offset +=1;

        }// While not at end of text

    }// findSpaceForward()


    /**
     * Apply the style between position <b>posOpen</b> and
     * <b>posClose</b> (a quick check is made on these to make
     * sure they're valid).
     */
    private void applyTagStyle(final int posOpen, final int posClose) {

        String lstrBlock;

        // If we have a set of open and close brackets, then
        // we can go ahead and apply some styles.
        if (  posOpen >= 0 &&
              posClose > 0 &&
              posClose > posOpen) {

            final int lintLength = (posClose - posOpen + 1);

            if (lintLength > 0) {

                try {

                    // Obtain text for this block, trimmed to remove any
                    // leading/trailing space
                    lstrBlock = getText(posOpen, lintLength).trim();

                    // Now we parse this bit to determine what style, if any,
                    // to apply.
                    if (
                        // Bold
                        lstrBlock.equals("[b]") ||
                        lstrBlock.equals("[/b]")) {
                        setCharacterAttributes(posOpen, lintLength, bold , true);
                    }

                    // Italics
                    else if (
                        lstrBlock.equals("[i]") ||
                        lstrBlock.equals("[/i]")) {
                        setCharacterAttributes(posOpen, lintLength, italic , true);
                    }

                    // Underline
                    else if (
                        lstrBlock.equals("[u]") ||
                        lstrBlock.equals("[/u]")) {
                        setCharacterAttributes(posOpen, lintLength, underline , true);
                    }

                    // Presentation
                    else if (
                        lstrBlock.equals("[pre]") ||
                        lstrBlock.equals("[/pre]")) {
                        setCharacterAttributes(posOpen, lintLength, presentation , true);
                    }

                    // Hyperlink/Anchor
                    else if (
                        lstrBlock.equals("[a]") ||
                        lstrBlock.equals("[/a]")) {
                        setCharacterAttributes(posOpen, lintLength, anchor , true);
                    }

                    // Image
                    else if (
                        lstrBlock.equals("[img]") ||
                        lstrBlock.equals("[/img]")) {
                        setCharacterAttributes(posOpen, lintLength, image , true);
                    }

                    // Table
                    else if (
                        lstrBlock.equals("[table]") ||
                        lstrBlock.equals("[/table]")) {
                        setCharacterAttributes(posOpen, lintLength, table , true);
                    }

                    // Table row
                    else if (
                        lstrBlock.equals("[tr]") ||
                        lstrBlock.equals("[/tr]")) {
                        setCharacterAttributes(posOpen, lintLength, tableRow , true);
                    }

                    // Table Cell/Table Heading
                    else if (
                        lstrBlock.equals("[th]") ||
                        lstrBlock.equals("[/th]") ||
                        lstrBlock.equals("[td]") ||
                        lstrBlock.equals("[/td]")) {
                        setCharacterAttributes(posOpen, lintLength, tableCell , true);
                    }

                    // Unordered list
                    else if (
                        lstrBlock.equals("[ul]") ||
                        lstrBlock.equals("[/ul]")) {
                        setCharacterAttributes(posOpen, lintLength, unorderedList , true);
                    }

                    // Ordered list
                    else if (
                        lstrBlock.equals("[ol]") ||
                        lstrBlock.equals("[/ol]")) {
                        setCharacterAttributes(posOpen, lintLength, orderedList , true);
                    }

                    // List item
                    else if (
                        lstrBlock.equals("[li]") ||
                        lstrBlock.equals("[/li]")) {
                        setCharacterAttributes(posOpen, lintLength, listItem , true);
                    }

                    // Simple colors (named after the real HTML ones!)
                    else if (
                        lstrBlock.equals("[firebrick]") ||
                        lstrBlock.equals("[/firebrick]")) {
                        setCharacterAttributes(posOpen, lintLength, fireBrick , true);
                    }
                    else if (
                        lstrBlock.equals("[steelblue]") ||
                        lstrBlock.equals("[/steelblue]")) {
                        setCharacterAttributes(posOpen, lintLength, steelBlue , true);
                    }
                    else if (
                        lstrBlock.equals("[chocolate]") ||
                        lstrBlock.equals("[/chocolate]")) {
                        setCharacterAttributes(posOpen, lintLength, chocolate , true);
                    }
                    else if (
                        lstrBlock.equals("[darkseagreen]") ||
                        lstrBlock.equals("[/darkseagreen]")) {
                        setCharacterAttributes(posOpen, lintLength, darkSeaGreen , true);
                    }
                    else if (
                        lstrBlock.equals("[dimgray]") ||
                        lstrBlock.equals("[/dimgray]")) {
                        setCharacterAttributes(posOpen, lintLength, dimGray , true);
                    }
                    else if (
                        lstrBlock.equals("[goldenrod]") ||
                        lstrBlock.equals("[/goldenrod]")) {
                        setCharacterAttributes(posOpen, lintLength, goldenRod , true);
                    }
                    else if (
                        lstrBlock.equals("[sienna]") ||
                        lstrBlock.equals("[/sienna]")) {
                        setCharacterAttributes(posOpen, lintLength, sienna , true);
                    }

                    // To Be Done
                    else if (
                        lstrBlock.equals("[tbd]") ||
                        lstrBlock.equals("[/tbd]")) {
                        setCharacterAttributes(posOpen, lintLength, tbd, true);
                    }

                    // Abbreviation
                    else if (
                        lstrBlock.equals("[abbr]") ||
                        lstrBlock.equals("[/abbr]")) {
                        setCharacterAttributes(posOpen, lintLength, abbr, true);
                    }

                    // PDNL operators
                    else if (
                        lstrBlock.equals("testcase") ||
                        lstrBlock.equals("do") ||
                        lstrBlock.equals("check") ||
                        lstrBlock.equals("and")) {
                        // The pdnl style only has colour and bold set when pdnlEnabled is true;
                        // otherwise it is empty and these words look plain. The tbd and abbr
                        // styles are never given any attributes.
                        setCharacterAttributes(posOpen, lintLength, pdnl, true);
                    }

                    // If no match then reset it to plain
                    else {
                        // Any bracketed or space-bounded text that is not a known tag is set back
                        // to plain, which clears colouring left over from earlier edits.
                        setCharacterAttributes(posOpen, lintLength, plain, true);
                    }

                } catch (BadLocationException e) { e.printStackTrace(); }

            }// If current length > 0

        }// If valid braces

    }// applyTagStyle()


    /**
     * Used to paint a parameter.  Needs a slightly different treatment from
     * other HTML tags: text that starts with "20" right after the % (such as
     * an encoded space) is not painted as a parameter.
     */
    private void applyParamStyle(
        final int posOpen,
        final int posClose) {

        String lstrBlock;

        // Make sure we're not falling off either end before subtracting.
        if (  posOpen -1 >= 0 &&
                posClose -1 >= 0 &&
                posClose >= posOpen) {

                final int lintLength = (posClose - posOpen + 1);

            if (lintLength > 0) {

                    try {

                        // Obtain the first characters of this block
                        lstrBlock = getText(posOpen, 2);

                        // If it's an encoded space then don't paint it as a param
                        if (!lstrBlock.equals("20")) {
                            setCharacterAttributes(posOpen, lintLength, param , true);
                        }

                } catch (BadLocationException e) {}

            }// If current length > 0

        }// If valid %

    }// applyParamStyle()


    /**
     * Replace text, always using the plain style.
     */
    @Override
    public void replace(
        final int           offset,
        final int           length,
        final String        string,
        final AttributeSet  attrs)
        throws BadLocationException {

        // A negative length drops the whole replacement without any error, and the caller's
        // attributes are always replaced by plain.
        if (length >= 0) {
            super.replace(offset, length, string, plain);
        }

    }// replace()


    /**
     * Insert the string in plain style, then restyle the surrounding range
     * according to the tags and parameters found in it.
     */
    @Override
    public void insertString(
        final int           offset,
        final String        string,
        final AttributeSet  attrs)
        throws BadLocationException {

        // The string is stored as plain whatever attributes the caller passes; the styling below
        // is then worked out from the text alone.
        super.insertString(offset, string, plain);

        //
        // When we type, we should update the current position style
        //
        int posOpen  = offset;
        int posClose = offset;

        final int lintLength = string.length();

        //
        // If a tag mark or white space is included in this text then search
        // up/back and apply styling appropriately.
        //
        if (
            string.indexOf("[")  >= 0 ||
            string.indexOf("]")  >= 0 ||
            string.indexOf("%")  >= 0 ||
            string.indexOf(" ")  >= 0 ||
            string.indexOf("\n") >= 0 ||
            string.indexOf("\r") >= 0 ||
            string.indexOf("\t") >= 0) {

            //
            // Search for the nearest open and close tags
            //
            posOpen = Math.min(

                findOpenBracketBackward(
                    offset - 1, false),

                findPercentBackward(
                    offset - 1, false));

            // The forward searches start one past the end of the inserted text. Both run with tags
            // disabled, so a missing ']' or '%' gives the last offset reached rather than -1, and
            // Math.max then covers the larger of the two.
            posClose = Math.max(

                findCloseBracketForward(
                    offset + lintLength + 1, false),

                findPercentForward(
                    offset + lintLength + 1, false));

        }// If tag mark included

        //
        // Remove the document so we don't get a huge backlog of listeners doing
        // things, then restore it
        //
        // Obtain the current caret position first
        //
        final int lintPosition = pane.getCaretPosition();
        // Detaching the pane from the document while restyling means the view does not react to
        // every single attribute change made in the loop below; the document is reattached
        // afterwards and the caret is put back where it was.
        pane.setDocument(new DefaultStyledDocument());

        //
        // Reset the range to plain, then restyle each position in it
        //
        final int lintRangeLength = posClose - posOpen + 1;
        if (lintRangeLength > 0) {
            setCharacterAttributes(posOpen, lintRangeLength, plain, true);
        }

        // Every position in the range is handed to applyStyleAtCaret through the position field,
        // because the style handlers read the position from there rather than taking it as an
        // argument.
        for (int lintPos = posOpen; lintPos <= posClose; lintPos++) {
            position = lintPos;
            applyStyleAtCaret(true);
        }

        //
        // Restore the document
        //
        pane.setDocument(this);

        //
        // Reset caret position
        //
        pane.setCaretPosition(lintPosition);

    }// insertString()


    /**
     * Remove text, then restyle the surrounding range according to the tags
     * and parameters found in it.
     */
    @Override
    public void remove(final int offset, final int length) {

        // A zero or negative length skips the removal, but the surrounding range is still
        // restyled. Failures of the removal itself are only printed.
        if (length > 0) {
            try {
                super.remove(offset, length);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        int posOpen, posClose;

        //
        // Search for the nearest open and close tags.
        //
        posOpen = Math.min(

            findOpenBracketBackward(
                offset - 1, false),

            findPercentBackward(
                offset - 1, false));

        posClose = Math.max(

            findCloseBracketForward(
                offset + 1, false),

            findPercentForward(
                offset + 1, false));

        //
        // Remove the document so we don't get a huge backlog of listeners doing
        // things, then restore it
        //
        // Obtain the current caret position first
        //
        final int lintPosition = pane.getCaretPosition();
        pane.setDocument(new DefaultStyledDocument());

        //
        // Reset the range to plain, then restyle each position in it
        //
        final int lintRangeLength = posClose - posOpen + 1;
        if (lintRangeLength > 0) {
            setCharacterAttributes(posOpen, lintRangeLength, plain, true);
        }

        for (int lintPos = posOpen; lintPos <= posClose; lintPos++) {
            position = lintPos;
            applyStyleAtCaret(true);
        }

        //
        // Restore the document
        //
        pane.setDocument(this);

        //
        // Reset caret position
        //
        pane.setCaretPosition(lintPosition);

    }// remove()


    public void setBold(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[b]", "[/b]", bold);

    }// setBold()


    public void setItalic(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[i]", "[/i]", italic);

    }// setItalic()


    public void setUnderline(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[u]", "[/u]", underline);

    }// setUnderline()


    public void setPresentation(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[pre]", "[/pre]", presentation);

    }// setPresentation()


    public void setAnchor(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[a]", "[/a]", anchor);

    }// setAnchor()


    public void setFireBrick(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[firebrick]", "[/firebrick]", fireBrick);

    }// setFireBrick()


    public void setSteelBlue(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[steelblue]", "[/steelblue]", steelBlue);

    }// setSteelBlue()


    public void setChocolate(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[chocolate]", "[/chocolate]", chocolate);

    }// setChocolate()


    public void setDarkSeaGreen(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[darkseagreen]", "[/darkseagreen]", darkSeaGreen);

    }// setDarkSeaGreen()


    public void setDimGray(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[dimgray]", "[/dimgray]", dimGray);

    }// setDimGray()


    public void setGoldenRod(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[goldenrod]", "[/goldenrod]", goldenRod);

    }// setGoldenRod()


    public void setSienna(
        final int pintOpen,
        final int pintClose) {

        insertTagPair(pintOpen, pintClose, "[sienna]", "[/sienna]", sienna);

    }// setSienna()


    /**
     * Insert an image
     */
    public int insertImage(
        final int    pintCaretPosition,
        final String pstrImage) {

        int lintPosition = pintCaretPosition;

        // The nested calls each insert at the position returned by the inner call, so the pieces
        // end up in order: "[img]", then the image text, then "[/img]\n". Passing "" as the open
        // tag makes insertTagPair insert only its close string at pstrClose.
        lintPosition = insertTagPair(
            0,
            insertTagPair(
                0,
                insertTagPair(
                    0,
                    lintPosition,
                    "",
                    "[img]",
                    image),
                "",
                pstrImage,
                plain),
            "",
            "[/img]\n",
            image);

        return lintPosition;

    }// insertImage()


    /**
     * Inserts a basic table into the document
     */
    public int insertTable(
        final int pintCaretPosition) {

        int lintPosition = pintCaretPosition;

        // This builds the table from the inside out: each call returns the position just after the
        // text it inserted, and the next fragment goes there. The result is a header row of two th
        // cells, followed by one row of two td cells.
        lintPosition = insertTagPair(
            0,
            insertTagPair(
                0,
                insertTagPair(
                    0,
                    insertTagPair(
                        0,
                        insertTagPair(
                            0,
                            insertTagPair(
                                0,
                                insertTagPair(
                                    0,
                                    insertTagPair(
                                        0,
                                        lintPosition,
                                        "",
                                        "\n[table]\n",
                                        table),
                                    "",
                                    "   [tr]",
                                    tableRow),
                                "",
                                "[th][/th][th][/th]",
                                tableCell),
                            "",
                            "[/tr]\n",
                            tableRow),
                        "",
                        "   [tr]",
                        tableRow),
                    "",
                    "[td][/td][td][/td]",
                    tableCell),
                "",
                "[/tr]\n",
                tableRow),
            "",
            "[/table]\n",
            table);

        return lintPosition;

    }// insertTable()


    /**
     * Insert an unordered list
     */
    public int insertListUnordered(
        final int pintCaretPosition) {

        int lintPosition = pintCaretPosition;

        lintPosition = insertTagPair(
            0,
            insertTagPair(
                0,
                insertTagPair(
                    0,
                    insertTagPair(
                        0,
                        lintPosition,
                        "",
                        "\n[ul]\n",
                        unorderedList),
                    "",
                    "   [li][/li]\n",
                    listItem),
                "",
                "   [li][/li]\n",
                listItem),
            "",
            "[/ul]\n",
            unorderedList);

        return lintPosition;

    }// insertListUnordered()


    /**
     * Insert an ordered list
     */
    public int insertListOrdered(
        final int pintCaretPosition) {

        int lintPosition = pintCaretPosition;

        lintPosition = insertTagPair(
            0,
            insertTagPair(
                0,
                insertTagPair(
                    0,
                    insertTagPair(
                        0,
                        lintPosition,
                        "",
                        "\n[ol]\n",
                        orderedList),
                    "",
                    "   [li][/li]\n",
                    listItem),
                "",
                "   [li][/li]\n",
                listItem),
            "",
            "[/ol]\n",
            orderedList);

        return lintPosition;

    }// insertListOrdered()


    /**
     * Insert tag pair
     */
    private int insertTagPair(
        final int           pstrOpen,
        final int           pstrClose, // Usually position moved by text inserted in open tag!!
        final String        pstrOpenTag,
        final String        pstrCloseTag,
        final AttributeSet  pattrStyle) {

        // Insert the open tag, and the close tag if it makes sense
        try {
            // This calls super.insertString so that the given style is kept; the overridden
            // insertString would force plain and restyle everything.
            super.insertString(
                pstrOpen,
                pstrOpenTag,
                pattrStyle);

            // Sometimes you just need an opening and don't care if it's closed
            // (like img, which may have lots of stuff inside that you don't want
            //  to invalidate).
            if (pstrCloseTag.length() > 0) {

                // The open tag has already shifted the text, so the close position is moved on by
                // its length. For example, to bold 5..9 with "[b]", "[/b]" goes in at 12.
                super.insertString(
                    pstrClose + pstrOpenTag.length(),
                    pstrCloseTag,
                    pattrStyle);

            }

        } catch (BadLocationException e) {}

        // An empty selection puts the caret between the two tags; otherwise the selection end is
        // set to the end of the original text, now shifted by the open tag.
        if (pstrOpen == pstrClose) {
            pane.setCaretPosition(pstrOpen + pstrOpenTag.length());
        } else {
            //
            // Extend the selection over the data inside the newly inserted tag pair
            //
            pane.setSelectionEnd(pstrOpen + pstrOpenTag.length() +
                (pstrClose - pstrOpen));
        }

        // The value returned is the position after the close tag, measured before the open tag's
        // shift. This is only exact when the open tag is empty, as it is in the insert* builders.
        return pstrClose + pstrCloseTag.length();

    }// insertTagPair()

}// CPseudoHtmlDocument
