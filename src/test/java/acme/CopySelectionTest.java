/*
 * Checks that the transfer handler turns a fully selected HTML editor pane into a Transferable
 * that offers plain text and HTML but no image. It also checks that the system-properties table
 * model has one row per property, keys in ascending order, each with its current value.
 */
package acme;

import static org.junit.Assert.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JEditorPane;

import org.junit.Test;

/**
 * Copying out of a rendered description puts the selection on the clipboard as HTML and as plain
 * text; the system properties table lists its rows by key.
 */
public class CopySelectionTest
{
    @Test
    public void copiedSelectionIsOfferedAsHtmlAndAsPlainText() throws Exception
    {
        JEditorPane lPane = new JEditorPane("text/html", "<html><body><b>Hello</b> world</body></html>");
        lPane.selectAll();

        Transferable lData = new DisabledTransferHandler().createTransferable(lPane);

        assertTrue(lData.isDataFlavorSupported(DataFlavor.stringFlavor));
        // The trim ignores any leading or trailing whitespace in the plain-text form.
        assertEquals("Hello world", ((String) lData.getTransferData(DataFlavor.stringFlavor)).trim());
        String lHtml = (String) lData.getTransferData(new DataFlavor("text/html;class=java.lang.String"));
        assertTrue(lHtml, lHtml.contains("<b>Hello</b>"));
        assertFalse(lData.isDataFlavorSupported(DataFlavor.imageFlavor));
    }

    @Test
    public void systemPropertiesAreListedByKey()
    {
        SystemPropertiesModel lModel = new SystemPropertiesModel();

        assertEquals(System.getProperties().size(), lModel.getRowCount());
        // Starting at 1 compares each key with the one before it; the strict less-than also rules
        // out a repeated key.
        for (int i = 1; i < lModel.getRowCount(); i++) {
            String lPrevious = (String) lModel.getValueAt(i - 1, 0);
            String lCurrent = (String) lModel.getValueAt(i, 0);
            assertTrue(lPrevious + " before " + lCurrent, lPrevious.compareTo(lCurrent) < 0);
            assertEquals(System.getProperty(lCurrent), lModel.getValueAt(i, 1));
        }
    }
}
