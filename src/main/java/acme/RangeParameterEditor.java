/*
 * Edits an integer range as two text fields, lower and upper, shown in a titled panel, each with
 * an InvalidIntegerVerifier that references this editor. getRange wraps the current texts in an
 * IntegerPattern, using null for an empty field. setValue loads a pattern back into the fields.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** For editing a range of values, between a lower and an upper bound.   */
public class RangeParameterEditor
  implements PanelSource
{
  final JPanel panel;
  final private String title;
  final private JTextField upperField;
  final private JTextField lowerField;

  public RangeParameterEditor(final String title) {
	    this.title = title;

	    lowerField = new JTextField();
	    lowerField.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
	    lowerField.setPreferredSize(new CDimension(AppSettings.scaleX,60, 18));
      // Both fields share the same verifier type, and each verifier receives this editor.
      lowerField.setInputVerifier(new InvalidIntegerVerifier(this));

	    upperField = new JTextField();
	    upperField.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
	    upperField.setPreferredSize(new CDimension(AppSettings.scaleX,60, 18));
      upperField.setInputVerifier(new InvalidIntegerVerifier(this));
	    final JPanel core = new JPanel();
	    core.add(new JLabel(AppSettings.localization.getTerm("label.In_between")));
	    core.add(lowerField);
	    core.add(new JLabel(AppSettings.localization.getTerm("label.and")));
	    core.add(upperField);
	    //add separate panel with border
	    panel = new JPanel(new BorderLayout());
	    panel.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
	    panel.add(core, "West");
	  }

  /**
   * For example, lower "3" and an empty upper give IntegerPattern(this, "3", null).
   */
  public IntegerPattern getRange() {
    return new IntegerPattern(this, getLowerText(), getUpperText());
  }

  /** Returns the value as a String, and null instead if it's empty.*/
	private String getLowerText() {
    // A null or zero-length text counts as no bound.
    if (lowerField.getText() == null ||
        lowerField.getText().length() == 0) {
      return null;
    }
    return lowerField.getText();
	}

  /** Returns the value as a String, and null instead if it's empty.*/
  private String getUpperText() {
    if (upperField.getText() == null ||
        upperField.getText().length() == 0) {
      return null;
    }
    return upperField.getText();
  }

  @Override
  public JPanel getPanel() {
	  return panel;
  }
  
  /**
   * Maps greaterThan to the lower field and lessThan to the upper field; a null pattern or null
   * bound leaves that field's current text unchanged, and any other object type fails the cast.
   */
  public void setValue(Object obj) {
	  final IntegerPattern pat = (IntegerPattern) obj;
	  if (pat != null && pat.greaterThan != null) {
		  this.lowerField.setText(pat.greaterThan);
	  }
	  if (pat != null && pat.lessThan != null) {
		  this.upperField.setText(pat.lessThan);
	  }
  }

}
