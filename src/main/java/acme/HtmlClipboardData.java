/*
 * Carries one copied selection in two forms: plain text for the string flavor, and HTML for the
 * text/html flavors, either as a String or wrapped in a new Reader. The supported flavors are
 * built once in a static block and shared by every instance.
 */
package acme;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * A copied selection of a rendered editor, offered to the clipboard both as HTML (text/html, as a
 * String or a Reader) and as plain text.
 */
public class HtmlClipboardData implements Transferable {

  private static final DataFlavor[] flavors;

  static {
    DataFlavor[] lFlavors;
    try {
      lFlavors = new DataFlavor[] {
          new DataFlavor("text/html;class=java.lang.String"),
          new DataFlavor("text/html;class=java.io.Reader"),
          DataFlavor.stringFlavor };
    } catch (ClassNotFoundException e) {
      // If the text/html flavors cannot be created, only plain text is offered.
      lFlavors = new DataFlavor[] { DataFlavor.stringFlavor };
    }
    flavors = lFlavors;
  }

  private final String plainText;
  private final String htmlText;

  public HtmlClipboardData(String plain, String html) {
    plainText = plain;
    htmlText = html;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    // A copy is returned so callers cannot alter the shared array.
    return flavors.clone();
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    for (int i = 0; i < flavors.length; i++) {
      if (flavors[i].equals(flavor)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    // stringFlavor is tested first; its MIME subtype is not html, so the html branch below would
    // not match it.
    if (DataFlavor.stringFlavor.equals(flavor)) {
      return plainText;
    }
    if (isDataFlavorSupported(flavor) && "html".equals(flavor.getSubType())) {
      // A new StringReader is made on each request, so every consumer reads the HTML from its
      // start.
      if (Reader.class.equals(flavor.getRepresentationClass())) {
        return new StringReader(htmlText);
      }
      return htmlText;
    }
    throw new UnsupportedFlavorException(flavor);
  }
}
