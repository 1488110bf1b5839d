/*
 * Builds the intro tab: a toolbar plus a read-only page, placed in the inherited core panel. The
 * constructor first makes the ControlBar, then picks the page source. It uses the static cached
 * URL if one is set, otherwise a remote page when none of six plugin keys is present, otherwise a
 * configured custom page or the bundled intro.html. Every path that shows a page goes through
 * wrapPage, which rebuilds core around the editor and the toolbar. The chosen URL is kept in the
 * shared static introUrl, so later panels skip the selection.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

public class IntroPanel extends ResultsTabsPanel {
	/**
	 * Built once in the constructor, before any page is chosen; wrapPage reads its button panel,
	 * so it must exist before wrapPage is first called.
	 */
	private final ControlBar toolbar;

	/**
	 * Set only on the selection paths; when a cached URL is used, the pane stays local to the
	 * constructor and this field remains null.
	 */
	private JEditorPane editorPane;
	/**
	 * Shared by every IntroPanel instance: the first construction that picks a source stores it
	 * here, and each later construction loads it directly.
	 */
	public static URL introUrl = null;

	public IntroPanel() {
		long toolbarVariant = 0L;
		// The same six-key test is repeated below; if any of the keys has a version, the variant
		// stays 0.
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null ||
			AppContext.pluginVersions.get("SUPPORT_SILVER") != null ||
			AppContext.pluginVersions.get("SUPPORT_GOLD") != null ||
			AppContext.pluginVersions.get("SUPPORT_PLATINUM") != null ||
			AppContext.pluginVersions.get("NO_AD") != null ||
			AppContext.pluginVersions.get("QALMED_LICENSE") != null) {
		} else {
			// With none of the keys present, the variant becomes 32.
			toolbarVariant += 32L;
		}
		// An empty currentPluginName is replaced by the bracketed placeholder text, so the toolbar
		// never gets an empty label.
		toolbar = new ControlBar(
			toolbarVariant,
			this,
			AppContext.currentPluginName.length() > 0 ? AppContext.currentPluginName : "[no email configured]");
		if (IntroPanel.introUrl != null) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "a cached url exists");
			JEditorPane tmpEditorPane;
			// If the cached URL cannot be read, an empty editor is wrapped instead, so the panel
			// still shows its toolbar.
			try {
				tmpEditorPane = new JEditorPane(IntroPanel.introUrl);
			} catch (IOException e) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[mainframe     ]  ", "cached url is invalid");
				tmpEditorPane = new JEditorPane();
			}
			wrapPage(tmpEditorPane);
			// Returning here skips all source selection, so a source chosen by an earlier panel
			// wins over any change in plugins or configuration.
			return;
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "building intro page...");
		try {
			String lang = AppContext.localization.getLanguage();
			String country = AppContext.localization.getCountry();
			if (AppContext.pluginVersions.get("ZENRANO_ALM") == null &&
				AppContext.pluginVersions.get("SUPPORT_SILVER") == null &&
				AppContext.pluginVersions.get("SUPPORT_GOLD") == null &&
				AppContext.pluginVersions.get("SUPPORT_PLATINUM") == null &&
				AppContext.pluginVersions.get("NO_AD") == null &&
				AppContext.pluginVersions.get("QALMED_LICENSE") == null) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "NO COMMERCIAL LICENSE DETECTED: downloading the intro panel from the web...");
				// The page name is built from the locale, e.g. language "en" and country "US" give
				// intro_12_en_US.html.
				IntroPanel.introUrl = new URL("http://www.updates.example/update/intro_12_" + lang + "_" + country + ".html");
			}
			// This is non-null only when the remote URL was just built, because a null cache is
			// the only way to get here; IOExceptions from this load fall to the outer catch.
			if (IntroPanel.introUrl != null) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[mainframe     ]  ", "(Without a proper internet connection this may take a few seconds)");
				editorPane = new JEditorPane(IntroPanel.introUrl);
				wrapPage(editorPane);
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "COMMERCIAL LICENSE DETECTED: getting intro panel from the local resources...");
				try {
					// This reads as custom page set and either (grid shown and ZENRANO_ALM
					// present) or grid not shown; with no custom page configured the default
					// path is taken.
					if (AppContext.applicationConfigBackup.getCompanyIntroPage() != null
							&& !AppContext.applicationConfigBackup.getCompanyIntroPage().equalsIgnoreCase("")
							&& (AppContext.showGrid
							&& AppContext.pluginVersions != null
							&& AppContext.pluginVersions.get("ZENRANO_ALM") != null
							|| !AppContext.showGrid)) {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "A global custom intro panel is configured and the license is compatible with it");
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "trying from ../visuals/");
						// Lookup order is ../visuals/, then visuals/, then the same relative path
						// under serverUrl.
						File customIntroPage = new File("../visuals/" + AppContext.applicationConfigBackup.getCompanyIntroPage());
						if (!customIntroPage.exists()) {
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "trying from visuals/");
							customIntroPage = new File("visuals/" + AppContext.applicationConfigBackup.getCompanyIntroPage());
						}
						if (!customIntroPage.exists()) {
							// Setting the URL here marks the remote fallback, and the else branch
							// below checks for that.
							IntroPanel.introUrl = new URL(AppContext.serverUrl, "visuals/" + AppContext.applicationConfigBackup.getCompanyIntroPage());
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "trying from " + IntroPanel.introUrl);
						}
						// A match that exists but is a directory fails isFile; because no remote
						// URL was set for it, the bundled default page is used.
						if (customIntroPage.exists() && customIntroPage.isFile()) {
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "local custom intro page found");
							IntroPanel.introUrl = customIntroPage.toURI().toURL();
							editorPane = new JEditorPane(IntroPanel.introUrl);
							wrapPage(editorPane);
						} else {
							if (IntroPanel.introUrl != null) {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "remote custom intro page found");
								editorPane = new JEditorPane(IntroPanel.introUrl);
								wrapPage(editorPane);
							} else {
								CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[mainframe     ]  ", "custom intro page not found");
								IntroPanel.introUrl = ImportTask.class.getClassLoader().getResource("resources/html/intro.html");
								editorPane = new JEditorPane(IntroPanel.introUrl);
								wrapPage(editorPane);

							}
						}
					} else {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[mainframe     ]  ", "using default intro page");
						IntroPanel.introUrl = ImportTask.class.getClassLoader().getResource("resources/html/intro.html");
						editorPane = new JEditorPane(IntroPanel.introUrl);
						wrapPage(editorPane);
					}
				} catch (IOException e) {
					// A read failure on the local path leaves only a blank background panel, with
					// no toolbar.
					core = new JPanel();
					core.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
				}
			}
		} catch (Exception e) {
			// Any other failure, such as an unreachable remote page, falls back to the bundled
			// page. Overwriting introUrl here means later panels use the bundled page too.
			e.printStackTrace();
			try {
				IntroPanel.introUrl = ImportTask.class.getClassLoader().getResource("resources/html/intro.html");
				editorPane = new JEditorPane(IntroPanel.introUrl);
				wrapPage(editorPane);
			} catch (IOException e1) {
				// If even the bundled page fails, core is a blank panel with no toolbar.
				core = new JPanel();
				core.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
			}
		}
	}

	/**
	 * Replaces core on every call, so the last wrapped editor is the one shown; the toolbar sits
	 * at the top of the scrolled panel, above the page.
	 */
	private void wrapPage(JEditorPane tmpEditorPane) {
		tmpEditorPane.setEditable(false);
		JPanel tmpZenranoEditorPanelScroll = new JPanel(new BorderLayout());
		tmpZenranoEditorPanelScroll.setBorder(AppContext.wideBorder);
		if (tmpEditorPane != null) {
			tmpZenranoEditorPanelScroll.add(tmpEditorPane, BorderLayout.CENTER);
		}
		tmpZenranoEditorPanelScroll.add(toolbar.getButtonPanel(), BorderLayout.NORTH);
		// The scroll pane is created with the application-wide horizontal scale factor.
		CScrollPane tmpZenranoEditorScrollPane = new CScrollPane(AppContext.scaleX, tmpZenranoEditorPanelScroll);
		tmpZenranoEditorScrollPane.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppSettings.headerBorder);
		core.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
		core.add(tmpZenranoEditorScrollPane, BorderLayout.CENTER);
	}

}
