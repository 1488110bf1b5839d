/*
 * Keeps focus in a text field until it holds an integer or is empty; components that are not text
 * fields always pass. On bad input it shows a localized error over the editor's panel and resets
 * the field to 0.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class InvalidIntegerVerifier extends InputVerifier
{final RangeParameterEditor owner;

 public InvalidIntegerVerifier(RangeParameterEditor pe)
 {owner = pe;
 }

 @Override
 public boolean shouldYieldFocus(JComponent input)
 {if (!verify(input))
  {input.setInputVerifier(null);
   CUtils.showErrorMessage(owner.panel,
                           AppContext.localization.getTerm("error.title.Invalid_format"),
                           AppContext.localization.getTerm("error.content.Invalid_integer"),
                           AppContext.localization.getTerm("error.resolution.Enter_a_number"),
                           0);
   input.setInputVerifier(this);
   ((JTextField)input).setText("0");
   return false;
  }
  return true;
 }

 @Override
 public boolean verify(JComponent input)
 {if (!(input instanceof JTextField))
   return true;
  JTextField tf = (JTextField)input;
  String s = tf.getText();
  if (s.length()==0)
    return true;
  try
  {Integer.parseInt(s);
   return true;
  }
  catch (NumberFormatException ex)
  {return false;
  }
 }
}
