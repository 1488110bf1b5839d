/*
 * Builds and immediately shows a resizable window with a header label for the application name and
 * version, above four tabs: licensing, support and plugins, third-party libraries, and system
 * properties. Everything happens in the constructor. The header and tabs are added to the content
 * pane, then the frame is packed, centered, resized and made visible, and its icons are set last.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xstudio.gui.CStudioMain;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class AboutDialog extends JFrame implements ImportTask, IConstants, IConstantsStyle {

	/**
	 * Static, so the localized title is looked up once when the class is initialized; a later
	 * change of language will not reach dialogs created afterwards.
	 */
	private static final String aboutTitle = AppSettings.localization.getTerm("menu.help.About");

	/** Displaying panel */
	private final Container contentPane;

	/**
	 * Constructor
	 * 
	 */
	public AboutDialog() {
		super(aboutTitle);

		this.contentPane = getContentPane();
		this.contentPane.setLayout(new BorderLayout());

		String formattedAppName = AppSettings.appName + " v" + "12sp21 build#15829-269";
		JLabel aboutLabel = new JLabel(formattedAppName);
		aboutLabel.setFont(AppSettings.veryBigPlainFont);
		aboutLabel.setForeground(COLOR_HEADER_FG);
		// Gives the header 10 pixels of space above and below and 4 pixels on each side.
		aboutLabel.setBorder(BorderFactory.createEmptyBorder(10, 4, 10, 4));

		JTabbedPane tp = new JTabbedPane();

		// Copyright panel
		CopyrightPanel arcp = new CopyrightPanel();
		tp.add(AppSettings.localization.getTerm("label.Licencing"), arcp.getPanel());

		// Support panel
		LicensePanel plep = new LicensePanel();
		tp.add(AppSettings.localization.getTerm("label.Support_and_plugins"), plep.getScrollPane());

		// Libs panel
		JPanel llphp = new ListTablePanel(AppSettings.getThirdPartyLibraries());
		llphp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		tp.add(AppSettings.localization.getTerm("label.Libraries"), llphp);

		JPanel pphp = new CopyableTablePanel();
		pphp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		tp.add(AppSettings.localization.getTerm("label.System_Properties"), pphp);

		// 2 Initialize this frame
		this.contentPane.add(aboutLabel, BorderLayout.NORTH);
		this.contentPane.add(tp, BorderLayout.CENTER);

		// Layout the window
		this.pack();
		setLocationRelativeTo(null); // To center on the screen.
		setResizable(true);
		// The size is set after centering, so the position comes from the packed size rather than
		// from this final size.
		setSize(new CDimension(AppSettings.scaleX, 500, 700));

		// Enable window events
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		setVisible(true);
		// The icons are set only after the frame is already visible.
		this.setIconImages(CStudioMain.getCompanyIcons(true));
	}

}
