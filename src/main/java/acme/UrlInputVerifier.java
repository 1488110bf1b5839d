/*
 * Checks a field's text against a URL pattern; until the text matches, an error message is shown
 * and focus stays in the field.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class UrlInputVerifier extends InputVerifier
{
    final UrlItemCore dialogOwner;

    public UrlInputVerifier( UrlItemCore dialogOwner )
    {
        super( );
        this.dialogOwner = dialogOwner;
    }

    @Override
    public boolean shouldYieldFocus( JComponent input )
    {
        if( !verify( input ) )
        {
            // Removing the verifier while the modal message is up keeps the focus change it causes
            // from running this check again. The verifier is restored before returning false.
            input.setInputVerifier( null );
            CUtils.showErrorMessage( this.dialogOwner.parentComponent,
                                     AppContext.localization.getTerm( "error.title.Invalid_format" ),
                                     AppContext.localization.getTerm( "error.content.Invalid_url" ),
                                     AppContext.localization.getTerm( "error.resolution.Set_valid_url" ),
                                     0 );
            input.setInputVerifier( this );
            return false;
        }

        return true;
    }

    /*
     * Verify the URL format.
     */
    @Override
    public boolean verify( JComponent input )
    {
        // Components other than text fields always pass.
        if( !( input instanceof JTextField ) ) { return true; }

        String value = ( ( JTextField ) input ).getText( );
        // Requires one of the listed scheme prefixes, a letter or digit first and a closing
        // character from the last class, with an optional final group of one to five digits. An
        // empty field fails.
        String regex = "^(http://|https://|ftp://|file://///|file:///|slack://)[A-Za-z0-9][A-Za-z0-9\\-\\.\\x2f\\x3f\\x3d\\x26\\x3a\\x5f]*[A-Za-z0-9\\x2f]{1,}(\\x3a[0-9]{1,5}){0,1}$";

        // return if matching
        return Pattern.compile( regex ).matcher( value ).matches( );
    }
}
