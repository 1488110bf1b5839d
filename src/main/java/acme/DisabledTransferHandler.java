/*
 * Limits an editor pane's transfers to copying. The current selection is written out as HTML
 * through the pane's editor kit, a plain-text version is parsed from that HTML, and both go into
 * one HtmlClipboardData, used for both clipboard copies and drags.
 */
package acme;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.TransferHandler;
import javax.swing.text.html.parser.ParserDelegator;

public class DisabledTransferHandler extends TransferHandler
{
  protected HtmlClipboardData buildTransferData(JComponent c)
  {
    JEditorPane src = (JEditorPane) c;
    int start = src.getSelectionStart();
    int end = src.getSelectionEnd();

    // save the content
    StringWriter writer = new StringWriter();
    try
    {
      // If writing the selection fails, the exception is dropped and the HTML stays empty, so an
      // empty payload is exported instead of an error.
      src.getEditorKit().write(writer, src.getDocument(),start,end-start);
    }
    catch (Exception ex) { }
    String html = writer.toString();
    String plain  = extractPlainText(new StringReader(html));

    // return the info
    return new HtmlClipboardData(plain,html);
  }

  @Override
  public void exportToClipboard(JComponent comp, Clipboard clip, int action)
  {
    // Only a COPY action reaches the clipboard; a cut or move request leaves the clipboard as it
    // was.
    if (action == TransferHandler.COPY)
    {
      clip.setContents(this.buildTransferData(comp), null);
    }
  }

  @Override
  public int getSourceActions(JComponent c)
  {
    return COPY;
  }

  private String extractPlainText(Reader reader)
  {
    ParserDelegator delegate = new ParserDelegator();
    TextExtractor te = new TextExtractor();
    try
    {
      delegate.parse(reader, te, true);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return te.getText();
  }

  @Override
  protected Transferable createTransferable(JComponent c)
  {
    return this.buildTransferData(c);
  }

}
