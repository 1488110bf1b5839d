/*
 * Swing input verifier that accepts a text field's content only when it fits an optional length
 * limit and matches a whitelist of characters. When the check fails, shouldYieldFocus shows a
 * localized error dialog and keeps the focus in the field.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class AlphaStringVerifier
	extends InputVerifier
	{
	int										maxLength;
	JComponent								owner;
	Pattern									allowedPattern;

	//################################################################

	public AlphaStringVerifier()
		{
		this(-1, null);
		}

	public AlphaStringVerifier(
		JComponent	owner
		)
		{
		this(-1,owner);
		}

	public AlphaStringVerifier(
		int			maxLength,
		JComponent	owner
		)
		{
		this.maxLength	= maxLength;
		this.owner		= owner;
		// Word characters plus a fixed set of punctuation given as hex escapes, repeated any
		// number of times, so an empty field also matches.
		allowedPattern = Pattern.compile("^[\\w\\x20\\x21\\x23\\x25\\x27\\x28\\x29\\x2a\\x2b\\x2c\\x2d\\x2e\\x2f\\x3a\\x3b\\x3c\\x3d\\x3e\\x3f\\x40\\x5b\\x5d\\x5e\\x5f\\x7b\\x7c\\x7d\\x7e]*$");
		}

	//################################################################

	@Override
	public boolean shouldYieldFocus(
		JComponent	displayParent
		)
		{
		if(!verify(displayParent))
			{
			// display error message
			try
				{
				// If a localization lookup throws, the catch shows the same dialog with plain key
				// texts instead.
				CUtils.showErrorMessage(
					this.owner,
					AppSettings.localization.getTerm("error.title.Invalid_format"),
					AppContext.localization.getTerm("error.content.Invalid_alpha_string"),
					AppSettings.localization.getTerm("error.resolution.Set_valid_string"),
					0);
				}
			catch(Exception e)
				{
				// failed
				CUtils.showErrorMessage(
					this.owner,
					"Invalid_format",
					"Invalid_string",
					"Set_valid_string",
					0);
				}
			// return the focus acceptance
			return false;
			}
		else	return true;
		}

	//################################################################

	@Override
	public boolean verify(
		JComponent	input
		)
		{
		// Components that are not a JTextField always pass.
		if(!(input instanceof JTextField))	return true;
		String	tmp = ((JTextField)input).getText();
		// A maxLength of -1 (set by the shorter constructors) or 0 turns the length check off;
		// with 5, "abcdef" fails before the pattern is tried.
		if(this.maxLength > 0 && tmp.length() > this.maxLength)		return false;
		Matcher	matcher = this.allowedPattern.matcher(tmp);
		return matcher.matches();
		}
	}
