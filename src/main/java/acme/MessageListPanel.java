package acme;

import com.zenrano.xcommon.ui.CDimension;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Message panel with an icon-bearing main message on top and the given entries below in red, one
 * label per entry.
 */
public class MessageListPanel {

    private final JPanel panel;

    /**
     * Constructor 1
     *
     * @param messages the list of entries to be shown in red below the main message
     * @param message  the main message
     * @param icon     the main message's icon
     */

    public MessageListPanel(Vector messages, String message, ImageIcon icon) {

        // build the main message part

        JLabel   mainMessage        = new JLabel();
        mainMessage.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        // The message is wrapped as HTML so it can contain markup and wrap across lines.
        mainMessage.setText("<html><body>" + message + "</body></html>");
        mainMessage.setIcon(icon);

        // build the list part

        JPanel filenameList = new JPanel();
        filenameList.setLayout(new BoxLayout(filenameList, BoxLayout.PAGE_AXIS));
        filenameList.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // An empty vector leaves only the spacer below the main message.
        for(int i = 0; i < messages.size() ; i++) {
            JLabel labelTemp = new JLabel("<html><body><font color=\"red\">" + (String) messages.get(i) + "</font></body></html>");
            filenameList.add(labelTemp);
        }

        // Scaled 20-pixel spacer that keeps the last entry off the bottom edge.
        filenameList.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 1, 20))); // add empty space

        // collate all together

        panel = new JPanel(new BorderLayout());
        panel.add(mainMessage, BorderLayout.NORTH);
        panel.add(filenameList, BorderLayout.CENTER);
    }

    public JPanel getPanel() {
        return panel;
    }

}
