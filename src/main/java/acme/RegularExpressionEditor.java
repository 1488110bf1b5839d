/*
 * Edits one regular expression as text in a titled panel, with a FilterPanel toolbar beside the
 * field. The toolbar receives a 25-entry mask and the HTML help text from buildHelpText.
 * getExpression returns the raw field text, and setValue fills the field from a string.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Regular expression editor.
 */
public class RegularExpressionEditor
   implements PanelSource
{
   final private JPanel panel;
   final private String title;
   final private JTextField regexField;

   public RegularExpressionEditor(final String title) {
      this.title = title;
      regexField = new JTextField();
      regexField.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
      regexField.setPreferredSize(new CDimension(AppSettings.scaleX, 200, 20));
      // A new long array starts at zero, so after the next line only entry 20 is non-zero, holding
      // 256.
      final long[] mask = new long[25];
      mask[20] = mask[20] + 256L;
      // buildHelpText runs here, while the constructor is building the panel, and its result is
      // handed to the toolbar.
      final FilterPanel toolbar = new FilterPanel(this, mask, buildHelpText());

      final JPanel core = new JPanel();
      core.add(new JLabel(AppSettings.localization.getTerm("label.Regular_expression")));
      core.add(regexField);
      core.add(toolbar.getPanel());
      //add separate panel with border
      panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
      panel.add(core, "West");
   }

   /**
    * Returns the text as typed, which may be empty; nothing here checks that it compiles as a
    * pattern.
    */
   public String getExpression()
   {
      return regexField.getText();
   }

   @Override
   public JPanel getPanel() {
      return panel;
   }

   /** Builds the HTML text for this help panel. */
  public String buildHelpText() {
     final StringBuffer text = new StringBuffer();
    text.append("<h1>" + AppSettings.localization.getTerm("label.Regular_Expression") + "</h1>");
    text.append(AppSettings.localization.getTerm("label.Regular_expression_definition"));
    text.append(
        "<table>" +
        "<tr><th class=\"table_th\">Regular Expression</th> <th class=\"table_th\">Matches</th>" +
        "                              <th class=\"table_th\">Example</th></tr>" +
        "<tr><td class=\"table_td\">foo</td>                <td>any string containing \"foo\"</td>" +
        "                           <td>bar <u>foo</u> bar</td></tr>" +
        "<tr><td class=\"table_td\">foo|bar</td>            <td>any string contining \"foo\" or \"bar\"</td>" +
        "                 <td>abc <u>foo</u> and <u>bar</u></td></tr>" +
        "<tr><td class=\"table_td\">^foo</td>               <td>any string starting with \"foo\"</td>" +
        "                        <td><u>foo</u> bar</td></tr>"+
        "<tr><td class=\"table_td\">foo$</td>               <td>any string ending with \"foo\"</td>" +
        "                          <td>bar <u>foo</u></td></tr>"+
        "<tr><td class=\"table_td\">[abc]</td>              <td>a character \"a\", \"b\" or \"c\"</td>" +
        "                       <td>de <u>c</u>d fg</td></tr>" +
        "<tr><td class=\"table_td\">[^abc]</td>             <td>any character except \"a\", \"b\" or \"c\"</td>" +
        "              <td>ab<u> </u>c<u>d</u>ba</td></tr>" +
        "<tr><td class=\"table_td\">[a-c1-4]</td>           <td>character \"a\", \"b\", \"c\", \"1\", \"2\", or \"3\"</td>" +
        "   <td>de f<u>1</u> gh</td></tr>" +
        "<tr><td class=\"table_td\">.</td>                  <td>any character</td>" +
        "                                           <td><u>foo</u></td></tr>" +
        "<tr><td class=\"table_td\">[a-c]{2}</td>           <td>character \"a\", \"b\", \"c\" occuring 2 times</td>" +
        "          <td>de cd<u>cb</u> fga</td></tr>" +
        "<tr><td class=\"table_td\">[a-c]{2,4}</td>         <td>character \"a\", \"b\", \"c\" occuring 2, 3 or 4 times</td>" +
        "  <td>daeb<u>bca</u>f</td></tr>" +
        "<tr><td class=\"table_td\">[a-c]{5,}</td>          <td>character \"a\", \"b\", \"c\" occuring at least 5 times</td>" +
        " <td>de<u>abcbabc</u>fg</td></tr>" +
        "</table>");
    return text.toString();
  }

	/**
	 * A null value leaves the field's current text unchanged; a non-string value fails the cast.
	 */
	public void setValue(Object attr) {
		final String attrS = (String) attr;
		if (attrS != null) {
			this.regexField.setText(attrS);
		}
	}
}
