/*
 * Builds a label that either shows the given info text now and then, in dark red with an icon, or,
 * when info is disabled and the limit flag is set, always shows a localized profile-limitation
 * notice in grey. In every other case the label stays empty and isShown reports false.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class InfoLabel extends JLabel implements ImportTask, IConstantsStyle
{

    /**
     * Whether the label was given any content
     */
    boolean shown = false;

    public InfoLabel(boolean infoEnabled, String content)
    {
        this(infoEnabled, content, false, false);
    }

    public InfoLabel(boolean infoEnabled, String content, boolean show, boolean showLimit)
    {
        if (infoEnabled)
        {
            // the information is only shown now and then, unless forced
            long roll = (int) Math.floor(Math.random() * AppSettings.pageSize);
            // The roll lies in 0 to pageSize-1, so with a page size of 20 the text appears on
            // about one construction in 20; show=true bypasses the roll, and showLimit is ignored
            // in this branch.
            if (roll == 0 || show)
            {
                shown = true;
                setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                setForeground(COLOR_DARK_RED);
                setText(content);
                setFont(AppSettings.adsFont);
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("INFO"));
                setAlignmentX(2.0F);
                setAlignmentY(1.0F);
            }
        } else if (showLimit)
        {
            shown = true;
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            setForeground(COLOR_VERY_DARK_GREY);
            setText(AppSettings.localization.getTerm("warning.content.Your_current_profile_limitation"));
            setFont(AppSettings.adsFont);
            setAlignmentX(2.0F);
            setAlignmentY(1.0F);
        }
    }

    public JLabel getLabel()
    {
        return this;
    }

    public boolean isShown()
    {
        return shown;
    }
}
