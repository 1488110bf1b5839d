/*
 * HTML parser callback that turns parsed markup into plain text: each text chunk, and each BR tag
 * as the system line separator, is added in order to a list, which getText joins with nothing
 * between entries.
 */
package acme;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class TextExtractor extends HTMLEditorKit.ParserCallback {

   final ArrayList lines = new ArrayList();

   @Override
   public void handleText(char[] text, int pos) {
      lines.add(new String(text));
   }

   @Override
   public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
      if (tag.equals(HTML.Tag.BR)) {
         lines.add(System.getProperty("line.separator"));
      }
   }

   public String getText() {
      StringBuffer temp = new StringBuffer();
      for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
         temp.append((String) iterator.next());
      }
      return temp.toString();
   }

}
