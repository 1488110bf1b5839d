/*
 * Builds a label for description text, with the shared description font, dark blue text and an
 * empty border of two pixels on each side except four at the bottom.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class DescriptionLabel
    extends JLabel
    implements
    ImportTask, IConstantsStyle {

    public DescriptionLabel(String text) {
        super();

        this.setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 2));
        this.setForeground(COLOR_DARK_BLUE);
        this.setText(text);
        this.setFont(AppSettings.descFont);
        this.setAlignmentX((float) 2);
        this.setAlignmentY((float) 1);
    }
}
