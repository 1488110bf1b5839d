/*
 * Dialog panel that scans the physical tests belonging to one category. The constructor looks up
 * the category's launcher name and offers a single configuration entry. On submit the chosen
 * configuration is parsed, the launcher is loaded, configured and initialized, and its scan
 * results are filtered against the tests already excluded for the category. The remaining tests
 * are indexed by path and name and turned into an XML list paired with a fixed presentation; the
 * panel hands itself to PanelNavigator for the results view, then closes. selectAll and
 * deselectAll later rewrite that XML and reparse it.
 */
package acme;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio_agent.SessionRunner;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 * Panel scanning the physical tests of a category with its launcher
 * and the chosen configuration
 */

public class RunTestPanel4 extends ResultsTabsPanel {

    /**
     * Built once when the class loads, so the localized column names and the scaled sizes reflect
     * AppSettings at that moment. Its six columns read the id, type, canonicalPath, relativePath,
     * name and selected attributes that submit writes on each object element; only the selected
     * column is editable, and the action attribute has no column.
     */
    static final String PRESENTATION_XML = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
                "<Presentation>" +
                    "<Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">" +
                        "<Column name=\"\"" +
                              "                                                                   preferedSize=\""    + 1 +
                              "\"                      minimumSize=\"" + 1 +
                              "\"                      maximumSize=\"" + 1 +
                              "\"                      readOnly=\"true\"" +
                              "   sourceAttribute=\"id\"" +
                              "            type=\"String\"" +
                              "></Column>" +
                        "<Column name=\"\"" +
                              "                                                                   preferedSize=\""    + 17 +
                              "\"     minimumSize=\"" + 17 +
                              "\"     maximumSize=\"" + 17 +
                              "\"     readOnly=\"true\"" +
                              "   sourceAttribute=\"type\"" +
                              "          type=\"icon_node_type\"" +
                              "></Column>" +
                        "<Column name=\"" + AppSettings.localization.getTerm ("label.Canonical_path") +
                              "\" preferedSize=\"400" +
                              "\"                    minimumSize=\"10" +
                              "\"                     maximumSize=\"2000" +
                              "\"                   readOnly=\"true\"" +
                              "   sourceAttribute=\"canonicalPath\"" +
                              " type=\"string\"" +
                              "></Column>" +
                        "<Column name=\"" + AppSettings.localization.getTerm ("label.Path") +
                              "\" preferedSize=\"400" +
                              "\"                    minimumSize=\"10" +
                              "\"                     maximumSize=\"2000" +
                              "\"                   readOnly=\"true\"" +
                              "   sourceAttribute=\"relativePath\"" +
                              "  type=\"string\"" +
                              "></Column>" +
                        "<Column name=\"" + AppSettings.localization.getTerm ("label.Name") +
                              "\" preferedSize=\"300" +
                              "\"                    minimumSize=\"10" +
                              "\"                     maximumSize=\"2000" +
                              "\"                   readOnly=\"true\"" +
                              "   sourceAttribute=\"name\"" +
                              "          type=\"string\"" +
                              "></Column>" +
                        "<Column name=\"\"" +
                              "                                                                   preferedSize=\""    + 22 +
                              "\" minimumSize=\"" + 22 +
                              "\" maximumSize=\"" + 22 +
                              "\" readOnly=\"false\"" +
                              "  sourceAttribute=\"selected\"" +
                              "      type=\"boolean\"" +
                              "></Column>" +
                    "</Type>" +
                "</Presentation>" );

    /**
     * Offers the single entry built in the constructor, so submit always reads it at index 0.
     */
    private ConfigurationPanel configChooser;
    private final ControlBar buttonBar;
    private final int itemId;
    private final String itemLabel;

    /**
     * Looked up from the category id in the constructor and used by submit to load the launcher.
     */
    private String launcherName;
    private Vector configurations;
    /**
     * Holds what the launcher returned, with excluded tests removed from this same Vector.
     */
    private Vector scannedTests;
    /**
     * Keyed by canonical path, an underscore and the test name, as built by indexByPath.
     */
    private Hashtable scannedTestMap;

    /**
     * These three stay null until a submit reaches the scan; the last two are rebuilt by selectAll
     * and deselectAll.
     */
    Node presentationNode;
    Node resultNode;
    String resultXml;

    /**
     * Constructor
     */
    public RunTestPanel4(final CategoryPanel categoryPanel) {

        super(categoryPanel.getTreeTableNode());

        treeTableNode = categoryPanel.getTreeTableNode();
        final TestNode testNode = (TestNode) treeTableNode.getUserObject();
        // Both are fixed at construction; the id, turned into a string, keys the launcher and
        // exclusion lookups.
        itemId = testNode.getId();
        itemLabel = testNode.getName();

        // Sums to 3, the same value the category dialog passes; the submit button is then
        // relabelled Scan.
        final long buttonsToShow = 0L + 1L + 2L;
        buttonBar = new ControlBar (buttonsToShow, this);
        buttonBar.getSubmitButton().setText ("Scan");

        // title label for this panel
        final JLabel lblTitle = new JLabel (AppSettings.localization.getTerm ("label.Scan_physical_tests"));
        lblTitle.setBorder (BorderFactory.createEmptyBorder (8, 4, 15, 4));

        // configuration chooser
        launcherName = null;
        configurations = null;
        configChooser = null;
        
        launcherName = ServiceLocator.getReader().getLauncherName("" + itemId);
        configurations = new Vector<AgentEntry>();
        // Exactly one AgentEntry, made from this category's id, name and launcher name, so the
        // chooser's only index is 0.
        configurations.add (new AgentEntry (itemId, itemLabel, launcherName));

        configChooser = new ConfigurationPanel(this, configurations, true);
        configChooser.setOptionsVisible (false);
        
        // create a tabbedPane and add the one-tab panel to it
        final JTabbedPane tabbedPane = new JTabbedPane ();
        tabbedPane.setFont (AppSettings.normalPlainFont);
        tabbedPane.setForeground (IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabbedPane.setBorder (AppSettings.panelBorder);
        tabbedPane.addTab (
            AppSettings.localization.getTerm ("label.Configuration"),
            ElementIconLoader.getPreloadedIcon ("EXCLAMATION_TREE"),
            configChooser.getPanel(),
            AppSettings.localization.getTerm ("tooltip.item._configure", "element.the_campaign_session")
        );

        // create the core panel (= the dialog box)
        core = new JPanel (new BorderLayout ());
        core.setBorder (BorderFactory.createEmptyBorder (6, 6, 6, 6));

        // add the various components to the core
        core.add (lblTitle, BorderLayout.NORTH);
        core.add (tabbedPane, BorderLayout.CENTER);
        core.add (buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    // cleans up
    @Override
    public void cleanup() {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "disposing all internal components of CPanel_RunTest...");
        if (this.configChooser != null)
            this.configChooser.getPanel().removeAll();
        this.buttonBar.getButtonPanel().removeAll();
    }

    // cancel
    @Override
    public void cancel() {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "cancel pressed");
        cleanup();
        // Nothing was scanned on this path, so the panel closes without opening any results.
        PanelNavigator.disposeScanPhysicalTests();
    }

    // submit
    @Override
    public void submit() {

        CTraceUtils.trace (
                (short) 3,
                AppSettings.traceLevel,
                true,
                "[panel run test]  ",
                "submit pressed");

        int configurationItemId;
        String configurationContent;

        // check if an Id was chosen
        configurationItemId = this.configChooser.getConfigurationId (0);
        this.configChooser.getConfigurationName (0);

        // if not, show a warning
        if (configurationItemId == -1) {
            CTraceUtils.trace (
                    (short) 1,
                    AppSettings.traceLevel,
                    true,
                    "[panel run test]  ",
                    "no configuration chosen");
            CUtils.showErrorMessage (
                this.core,
                AppSettings.localization.getTerm ("error.title.Missing_selection"),
                AppSettings.localization.getTerm ("error.content._Missing_selection", "element.configuration"),
                AppSettings.localization.getTerm ("error.resolution._Select_or_create_item", "element.a_configuration"),
                0
            );

        // if yes, scan the tests
        } else {

            // The content is XML text; its first child becomes the launcher's configuration node.
            configurationContent = this.configChooser.getConfigurationContent(0);

            // load the launcher and configure it
            final Node configNode = CXmlDocumentFactory.createXMLDoc(configurationContent).getFirstChild();
            // Loads the launcher by the name fetched at construction, with a new SessionFactory
            // and the server URL. A null result shows an error and returns, leaving this panel
            // open so the user can cancel or retry.
            CLauncher launcher = SessionRunner.loadLauncher(launcherName, new SessionFactory(), AppSettings.serverUrl);
            if (launcher == null) {
                CUtils.showErrorMessage(null, "couldn't run the session", "launcher <b>" + launcherName + "</b> not found", 
                        2);
                return;
            }
            // The configuration is set before initialize, and the scan runs only after both calls.
            launcher.setConfiguration(configNode);
            launcher.initialize(-1, "", "");

            // do the scan
            scannedTests = launcher.scanPhysicalTests();

            // eliminate in scannedTest the one which are already imported
            System.err.println("- - -  scannedTests = " + scannedTests);
            // Tests the reader reports as excluded for this category are dropped; contains
            // compares through each element's equals method.
            final Vector excludedTests = ServiceLocator.getReader().getExcludedTests("" + itemId);
            // Matches are collected first and removed after the loop, since removing from the
            // Vector while enumerating it would shift the elements still to be visited.
            final Vector pathToRemove = new Vector();
            for(Enumeration e = scannedTests.elements(); e.hasMoreElements(); )
            {
                final CScannedTest scannedTest = (CScannedTest)e.nextElement();
                if (excludedTests.contains(scannedTest))
                    pathToRemove.add(scannedTest);
            }
            scannedTests.removeAll(pathToRemove);
            // From here on the map, not the list, supplies the result rows.
            this.scannedTestMap = RunTestPanel4.indexByPath(scannedTests);

            // generate the result
            this.presentationNode = CXmlDocumentFactory.createXMLDoc(PRESENTATION_XML).getFirstChild();

            StringBuffer buf = new StringBuffer ();

            buf.append ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            buf.append ("<list>");

            // Hashtable key order is unspecified, so the rows need not follow the order of the
            // scan.
            for(Iterator it = scannedTestMap.keySet().iterator(); it.hasNext(); )
            {
                final String key = (String)it.next();
                final CScannedTest testItem = (CScannedTest)scannedTestMap.get(key);
                // Every object gets type 6, action Create and selected true; the map key doubles
                // as the id, and each string value passes through escapeAttributeString before it
                // is placed inside quotes.
                buf.append (
                    "<object " + "id=\"" + CTextUtils.escapeAttributeString (key) + "\"" +
                            " type=\"" + 6 + "\"" +
                            " relativePath=\"" + CTextUtils.escapeAttributeString (testItem.getRelativePath())  + "\"" +
                            " canonicalPath=\"" + CTextUtils.escapeAttributeString(testItem.getCanonicalPath()) + "\"" +
                            " name=\"" + CTextUtils.escapeAttributeString(testItem.getName()) + "\"" +
                            " action=\"Create\"" +
                            " selected=\"true\"" +
                    "/>");
            }

            buf.append ("</list>");
            resultXml = buf.toString();
            // The text is kept next to the parsed node because selectAll and deselectAll edit the
            // text and parse it again.
            resultNode = CXmlDocumentFactory.createXMLDoc(resultXml).getFirstChild();

            // present scan results
            PanelNavigator.showScanPhysicalTestsResults(this);
            
            cleanup();
            PanelNavigator.disposeScanPhysicalTests();
        }
    }
    
    // called on 'select all' event
    public void selectAll() {
        // A plain text replace over the whole XML turns every false selection into true, and the
        // pattern holds no regex metacharacters. The node is rebuilt so that getResultNode
        // reflects the change. This needs a prior submit that reached the scan, since resultXml is
        // null before that.
        resultXml = resultXml.replaceAll("selected=\"false\"", "selected=\"true\"");
        resultNode = CXmlDocumentFactory.createXMLDoc(resultXml).getFirstChild();
    }
    
    // called on 'select none' event
    public void deselectAll() {
        // Same approach as selectAll in the opposite direction; the previous node is replaced by a
        // fresh parse.
        resultXml = resultXml.replaceAll("selected=\"true\"", "selected=\"false\"");
        resultNode = CXmlDocumentFactory.createXMLDoc(resultXml).getFirstChild();        
    }

    /**
     * Static and independent of panel state; an empty Vector gives an empty table.
     */
    public static Hashtable indexByPath (final Vector theTests)
    {
        // generate hashtable of tests, indexed by canonical path and name
        final Hashtable index = new Hashtable();

        for(Enumeration it = theTests.elements(); it.hasMoreElements(); )
        {
            final CScannedTest testItem = (CScannedTest)it.nextElement();
            // Example: canonical path /t/a and name login give the key /t/a_login, so a second
            // test with the same path and name replaces the first, since put overwrites an equal
            // key.
            index.put (testItem.getCanonicalPath() + "_" + testItem.getName(), testItem);
        }

        // eventually return the result
        return index;
    }

    
    // getters

    /**
     * Returns the presentationNode
     */
    public Node getPresentationNode() {
        // Null until a submit reaches the scan, and set again by each such submit.
        return presentationNode;
    }

    /**
     * Returns the resultNode
     */
    public Node getResultNode() {
        // Reflects the latest selectAll or deselectAll, since both parse resultXml again.
        return resultNode;
    }

    /**
     * Returns the scannedTestMap
     */
    public Hashtable getScannedTestMap() {
        // Maps each id attribute of the result rows back to its CScannedTest, because the ids are
        // the map keys.
        return scannedTestMap;
    }

    /**
     * Returns the itemId
     */
    public int getItemId() {
        return itemId;
    }

    /**
     * Returns the label
     */
    public String getItemLabel() {
        return itemLabel;
    }
}
