/*
 * Turns pseudo-HTML into a complete HTML page whose head carries the shared CSS, scaled by the
 * screen scale and configured font size. Images referenced by the input are downloaded first, then
 * the body is converted once; toString and getHtml both return that fixed result.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;

public class  HtmlDocument
{
    private final String html;


    // accessors
    // ---------

    @Override
    public String toString()
    {
        return html;
    }


    public String getHtml()
    {
        return html;
    }


    // constructors
    // ------------

    public HtmlDocument(String _pseudoHtml)
    {
        ErrorHandler2.downloadPseudoHtmlImages(_pseudoHtml);

        html =
            "<html><head>" +
            CStyleUtils.scaleCss(AppSettings.scaleX,
                AppSettings.applicationConfigBackup.fontSize,
                IConstantsStyle.CSS) +
            "</head><body>" +
            CConversionUtils.pseudoHtmlToHtml(_pseudoHtml, true, false, true) +
            "</body></html>";
    }
}
