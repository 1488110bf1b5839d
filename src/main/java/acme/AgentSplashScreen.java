/*
 * Shows a borderless start-up window with a splash image above a coloured status line whose text
 * depends on AgentFlags.mode. The constructor only builds the two labels. show() lays them out in
 * the JWindow, sizes it with pack() and places it before making it visible. getWindow hands out
 * that same window so callers can hide or dispose it later.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.AgentFlags;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class AgentSplashScreen implements AgentCallbacks {

    /**
     * Created when the object is built, but it stays empty and hidden until show() is called.
     */
    JWindow window = new JWindow();
    JLabel imageLabel;
    JLabel versionLabel;

    public AgentSplashScreen() {
       // The image is resolved through the class loader of AgentCallbacks, so the path is taken
       // from the classpath root.
       URL url = AgentCallbacks.class.getClassLoader().getResource("resources/icons/zenrano_splashscreen.png");
       imageLabel = new JLabel(new ImageIcon(url));

       // Mode 1 selects the first banner; any other mode value gets the second.
       final String message = AgentFlags.mode == 1
          ? "XAgent v12sp21 build#15829-269 starting..."
          : "XSubAgent v12sp21 build#15829-269 starting...";

       versionLabel = new JLabel(message);
       versionLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
       versionLabel.setFont(IConstantsStyle.FONT_BIG_PLAIN);
       versionLabel.setOpaque(true);
       versionLabel.setBackground(new Color(0x2a, 0x99, 0x3f));
       versionLabel.setForeground(new Color(0xff, 0xf5, 0xf0));
    }

    public void show() {
       final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

       // Only the image's preferred size feeds the offset, so on a 1920x1080 screen a 600x400
       // image puts the window's corner at (660, 340).
       final Dimension dim = imageLabel.getPreferredSize();

       window.getContentPane().setLayout(new BorderLayout());
       window.getContentPane().add(imageLabel, BorderLayout.CENTER);
       window.getContentPane().add(versionLabel, BorderLayout.SOUTH);
       // pack runs before setVisible, so the window first appears at its final size.
       window.pack();

       // center on screen
       window.setLocation(d.width / 2 - dim.width / 2,
                          d.height / 2 - dim.height / 2);

       window.toFront();
       window.setVisible(true);
       window.repaint();
       window.validate();
    }

    public JWindow getWindow() {
        return window;
    }
}
