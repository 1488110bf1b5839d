/*
 * Builds and edits a horizontal row of dashboard tracks, read from the `track` elements of a
 * dashboard XML document. Each track's results panel comes from getOrCreateTrack, which caches
 * panels in the frame-wide registry by unique id, and is wrapped in a ReportTrackPanel. In
 * trackContainer each track takes three consecutive slots (panel, separator, strut), and a glue is
 * kept as the last child. trackIndexes records where each triple starts, and trackPanels holds the
 * track objects. addTrack, removeTrack, moveTrackUp and moveTrackDown change the container and the
 * indexes together, then call updateButtons so that only inner tracks show both move arrows.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.CampaignResultsPanel;
import acme.CategoryPanel;
import acme.FilterPanel;
import acme.FilterableTreeNode;
import acme.FolderDetailsPanel;
import acme.ImportTask;
import acme.ItemDetailPanel;
import acme.MainWindow;
import acme.ReportTrackPanel;
import acme.ResultsTabsPanel;
import acme.RootNodeTabPanel;
import acme.ServiceLocator;
import acme.SessionResultsPanel;
import acme.TabbedItemPanel;
import acme.TestDetailsPanel;
import acme.RequirementDetailsPanel;
import acme.NodeInfo2;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class DashboardTrackTreeContainer implements ImportTask {
    /**
     * Frame that owns the trees, the content tabs and the registry of cached results panels, which
     * getOrCreateTrack fills and dispose empties.
     */
    final MainFrame mainFrame;
    /**
     * Outer panel returned by getPanel: the toolbar at the north and the track row in the center.
     */
    JPanel mainPanel;
    /**
     * Laid out left to right; children are track triples followed by one trailing glue.
     */
    JPanel trackContainer;
    FilterPanel toolbar;
    /**
     * Maps an Integer track id to the container index of that track's first component; indexes
     * step by 3, for example 0, 3, 6 for three tracks.
     */
    Hashtable trackIndexes;
    /**
     * A track added by addTrack as an error label has an index here but no entry in this table.
     */
    Hashtable trackPanels; // Hashtable<(Integer)trackId, (ReportTrackPanel)trackPanel>
    /**
     * Null selects the default dashboard XML and a public reload; any other value selects that
     * dashboard and a private reload.
     */
    String treeId;

    //   ____                _                   _
    //  / ___|___  _ __  ___| |_ _ __ _   _  ___| |_ ___  _ __
    // | |   / _ \| '_ \/ __| __| '__| | | |/ __| __/ _ \| '__|
    // | |__| (_) | | | \__ \ |_| |  | |_| | (__| |_ (_) | |
    //  \____\___/|_| |_|___/\__|_|   \__,_|\___|\__\___/|_|

    public DashboardTrackTreeContainer(MainFrame mainFrame, String treeID) {
        this.mainFrame = mainFrame;

        // Both maps must exist before the loop below and updateButtons use them.
        trackIndexes = new Hashtable();
        trackPanels = new Hashtable();
        this.treeId = treeID;

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ",
                          "instanciating a CMainFrame_DashboardTrackTreeContainer...");

        trackContainer = new JPanel();
        // LINE_AXIS places the tracks side by side in one horizontal row.
        trackContainer.setLayout(new BoxLayout(trackContainer, BoxLayout.LINE_AXIS));
        trackContainer.setBorder(BorderFactory.createEmptyBorder());

        NodeList v_tracks;

        // A null tree id reads the default dashboard; otherwise the dashboard for that id is read,
        // and every `track` element anywhere in it is collected.
        if (treeID == null) {
            v_tracks =
                    CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(
                            ServiceLocator.getReader().getDefaultDashboardXml()), "//track");
        } else {
            v_tracks =
                    CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(
                            ServiceLocator.getReader().getDashboardXml(treeID)), "//track");
        }

        // Tracks are added in document order, so the position attribute does not decide their
        // on-screen order here.
        for (int index = 0; index < v_tracks.getLength(); index++) {
            System.err.println("- - - > track " + (index + 1) + "/" + v_tracks.getLength());

            NamedNodeMap aTrackAttribs = v_tracks.item(index).getAttributes();

            // Each of these attributes must be present; a missing one throws NullPointerException
            // and a non-numeric value throws NumberFormatException, and either one escapes the
            // constructor.
            int trackId = Integer.parseInt(aTrackAttribs.getNamedItem("id").getNodeValue());
            String trackName = aTrackAttribs.getNamedItem("name").getNodeValue();
            int trackPosition = Integer.parseInt(aTrackAttribs.getNamedItem("position").getNodeValue());
            short treeType = Short.parseShort(aTrackAttribs.getNamedItem("tree_type").getNodeValue());
            short targetType = Short.parseShort(aTrackAttribs.getNamedItem("target_type").getNodeValue());
            int targetId = Integer.parseInt(aTrackAttribs.getNamedItem("target_id").getNodeValue());

            System.err.println("        id=" + trackId + "   name=" + trackName + "   position=" + trackPosition);
            System.err.println("        treetype=" + treeType + "   type=" + targetType + "   id=" + targetId);

            // The chart_ids attribute carries XML markup as text; it is parsed into a document of
            // its own, and the child nodes of its first child become the chart list for the track.
            String chartsAsXml = aTrackAttribs.getNamedItem("chart_ids").getNodeValue();
            System.err.println("        CHARTS: " + chartsAsXml);
            NodeList list = (CXmlDocumentFactory.createXMLDoc(chartsAsXml)).getFirstChild().getChildNodes();

            // A null panel means the target could not be resolved; such a track is skipped
            // entirely and gets no index.
            ResultsTabsPanel targetPanel = getOrCreateTrack(treeType, targetType, targetId);
            if (targetPanel != null) {
                Component vandLine; // horizontal spacer placed after the track

                // A thin opaque light grey bar drawn between neighbouring tracks.
                JPanel separatorLine = new JPanel();
                separatorLine.setPreferredSize(new CDimension(AppSettings.scaleX, 1, 1));
                separatorLine.setMaximumSize(new CDimension(AppSettings.scaleX, 1, Integer.MAX_VALUE));
                separatorLine.setOpaque(true);
                separatorLine.setBackground(IConstantsStyle.COLOR_LIGHT_GREY);
                // A fixed 10-pixel gap placed after the separator.
                vandLine = Box.createHorizontalStrut(10);

                ReportTrackPanel nextTrack = new ReportTrackPanel(this, treeType,
                        trackId, trackName, trackPosition, targetPanel, list);

                // The three adds must stay in this order, since every index calculation assumes
                // panel, separator and then strut.
                trackPanels.put(trackId, nextTrack);
                trackContainer.add(nextTrack.getPanel());
                trackContainer.add(separatorLine);
                trackContainer.add(vandLine);
                // After the three adds, the panel sits at count minus 3: the first track gives 3 -
                // 3 = 0 and the second gives 6 - 3 = 3.
                trackIndexes.put(trackId, // will allow to easyly access thos swing components on the panels (post-operation)
                        trackContainer.getComponentCount() - 3);
            }
        }

        // addTrack relies on this glue being the last child and removes it before appending.
        trackContainer.add(Box.createHorizontalGlue()); // we add this glue to occupy the space at the right hand side of the horizontal flow
        // Run once after all tracks exist, so the first and last indexes are final.
        updateButtons();

        // toolbar flags
        long[] flags = new long[25];
        // Only flags[0] and flags[22] are set; every other entry of the 25 stays 0.
        flags[0] = 1L;
        // The sum is 1+2+4+8+16+32 = 63 when the lifecycle option is enabled, and 59 when it is
        // not.
        flags[22] =
                1L + 2L +
                ((AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) ?
                 4L : 0) + 8L +
                16L + 32L;

        toolbar = new FilterPanel(this, flags);
        toolbar.getPanel()
                .setBorder(BorderFactory.createEmptyBorder(3, 6, 0, 0));

        // Without permission 122 the editing buttons keep whatever visibility FilterPanel gave
        // them.
        if (AppSettings.hasPermission(122)) {
            toolbar.getAddTrackButton()
                    .setVisible(true);
            toolbar.getSaveButton()
                    .setVisible(true);
            // Unlike the other buttons, the delete button is null-checked before use.
            if (toolbar.getDeleteButton() !=
                null) // this button may be absent
                { toolbar.getDeleteButton()
                        .setVisible(true); }
            toolbar.getImportButton()
                    .setVisible(true);
            toolbar.getExportButton()
                    .setVisible(true);
            toolbar.getSettingsButton()
                    .setVisible(true);
        }

        // Built last, so the toolbar and the track row already exist when they are added.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(toolbar.getPanel(), BorderLayout.NORTH);
        mainPanel.add(trackContainer, BorderLayout.CENTER);
    }

    /**
     * Accessor for treeID
     */
    public String getTreeId() {
        return treeId;
    }

    public void reload() {
        // Only delegates to the frame, choosing public tracks for a null tree id and private
        // tracks otherwise; this instance is not rebuilt here.
        if (treeId == null) { mainFrame.initPublicTracks(); } else { mainFrame.initPrivateTracks(); }
    }

    public void dispose() {
        // Disposes each track panel and removes it. Removing while iterating works because a
        // Hashtable key Enumeration does not throw on concurrent change.
        if (trackPanels.size() > 0) {
            Enumeration enu = trackPanels.keys();
            while (enu.hasMoreElements()) {
                int trackId = ((Integer)enu.nextElement()).intValue();
                ((ReportTrackPanel)trackPanels.get(trackId)).dispose();
                trackPanels.remove(trackId);
            }
        }
        // After this, getTrackPanels returns null and any later add, remove, move or updateButtons
        // call on this container fails.
        trackPanels = null;

        // Empties the frame-wide registry and calls cleanup on each cached panel, so the next
        // getOrCreateTrack call builds fresh panels.
        if (mainFrame.registry.size() > 0) {
            Enumeration cleRegistre = mainFrame.registry.keys();
            while (cleRegistre.hasMoreElements()) {
                String cle = (String)cleRegistre.nextElement();
                ((ResultsTabsPanel)mainFrame.registry.get(cle)).cleanup();
                mainFrame.registry.remove(cle);
            }
        }

        // Drops all track triples, the glue and the toolbar's children, leaving both panels empty.
        trackContainer.removeAll();
        toolbar.getPanel()
                .removeAll();
    }

    /**
     * For each track, sets the visibility of its up and down arrows from its position: the first
     * track hides up, the last hides down, and with a single track at index 0 both are hidden.
     */
    public void updateButtons() {
        Enumeration enutrack;
        int aTrackID,
                aTrackIndex;

        enutrack = trackIndexes.keys();
        while (enutrack.hasMoreElements()) {
            try {
                aTrackID = ((Integer)enutrack.nextElement()).intValue();
                // Autoboxing turns the int key back into an Integer, so it matches the keys stored
                // by put.
                aTrackIndex = ((Integer)trackIndexes.get(aTrackID)).intValue();

                JButton butUp, butDown;
                // An id with no ReportTrackPanel (an error-label track) gives null here; the
                // resulting exception is swallowed by the empty catch and that id is skipped.
                butUp =
                        ((ReportTrackPanel)trackPanels.get(aTrackID)).getTrackView()
                        .getMoveUpButton();
                butDown =
                        ((ReportTrackPanel)trackPanels.get(aTrackID)).getTrackView()
                        .getMoveDownButton();

                // The last index counts every entry in trackIndexes, including tracks shown as an
                // error label. With 3 tracks the last index is 6.
                if (aTrackIndex == 0 || aTrackIndex == 3 * (trackIndexes.size() - 1)) {
                    if (aTrackIndex == 0) {
                        if (butUp != null) { butUp.setVisible(false); }
                    } else {
                        // Buttons are only made visible under permission 122; without it they stay
                        // as they were.
                        if (AppSettings.hasPermission(122)) {
                            if (butUp != null) { butUp.setVisible(true); }
                        }
                    }
                    // This check is separate from the one above, so a lone track at index 0 passes
                    // both and loses both arrows.
                    if (aTrackIndex == 3 * (trackIndexes.size() - 1)) {
                        if (butDown != null)
                            { butDown.setVisible(false); }
                    } else {
                        if (AppSettings.hasPermission(122)) {
                            if (butDown != null) { butDown.setVisible(true); }
                        }
                    }
                } else {
                    // Inner tracks show both arrows, again only under permission 122.
                    if (AppSettings.hasPermission(122)) {
                        if (butUp != null) { butUp.setVisible(true); }
                        if (butDown != null) { butDown.setVisible(true); }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes a track's triple out of the row and shifts later indexes down by 3; returns false if
     * anything in the removal throws, and true otherwise.
     */
    public boolean removeTrack(int trackId) {
        int nextIndex;
        Enumeration enutrackids;
        int aTrackID, aTrackIndex;

        // The track id must be present in trackIndexes; this lookup sits outside the try.
        nextIndex = ((Integer)trackIndexes.get(trackId)).intValue();
        try {
            // Removing at the same index three times takes the panel, then the separator, then the
            // strut, because each removal shifts the next child down into that slot.
            trackContainer.remove(nextIndex); // ici on supprime d'abord le panneau de la track puis la ligne de separation
            trackContainer.remove(nextIndex);
            trackContainer.remove(nextIndex);
            mainPanel.revalidate();
            mainPanel.repaint();
            // Both maps drop the id only after the components are gone.
            trackIndexes.remove(trackId);
            trackPanels.remove(trackId);

            enutrackids =
                    trackIndexes.keys(); // update the indexes of the remaining tracks after the removal
            while (enutrackids.hasMoreElements()) {
                aTrackID = ((Integer)enutrackids.nextElement()).intValue();
                aTrackIndex = ((Integer)trackIndexes.get(aTrackID)).intValue();

                // Only tracks to the right of the removed one move; with tracks at 0, 3 and 6,
                // removing the one at 3 moves the track at 6 to 3.
                if (aTrackIndex > nextIndex) { // ici le 3 signifie que chaque track a 3 composants associe (track, ligne sep, espace)
                    trackIndexes.put(aTrackID, aTrackIndex - 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Called after the indexes are compacted, so the new first and last tracks get the right
        // arrows.
        updateButtons();
        return true;
    }

    /**
     * Returns the cached results panel for a target, or builds one from the matching tree node,
     * caches it in the registry and returns it; it returns null for an unknown target type or when
     * building fails.
     */
    public ResultsTabsPanel getOrCreateTrack(short treeType, short targetItemType, int targetItemId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ",
                          "getting track (treeType=" + treeType + " targetType=" + targetItemType + " targetId=" +
                          targetItemId + ")");

        ResultsTabsPanel panelToReturn = null;
        NodeInfo2 localTreeNode2;
        FilterableTreeNode localFilterableTreeNode;
        // Cache key built from the target type and id.
        String uniqueID = NodeInfo2.uniqueIdFor(targetItemType, targetItemId);
        // The tree of the given type is refreshed before its nodes are looked up.
        mainFrame.refreshTree(treeType);

        // For target type 1 the key uses the tree type instead of the target id, so each tree has
        // a single cached root panel.
        if (targetItemType == 1) { uniqueID = NodeInfo2.uniqueIdFor(targetItemType, treeType); }

        // Icons are turned off while panels are built; the setting is recomputed after the switch.
        AppSettings.showIcons = false;

        try {
            switch (targetItemType) {
                // Target type 1 uses the root node of the tree chosen by treeType (2, 4, 5, 7, 8
                // or 9).
                case 1:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode = null;
                        switch (treeType) {
                            case 2:
                                rootNode = mainFrame.sutTree.getTreeFactory()
                                        .getRootNode();
                                break;
                            case 4:
                                rootNode = mainFrame.requirementTree.getTreeFactory()
                                        .getRootNode();
                                break;
                            case 5:
                                rootNode = mainFrame.specificationTree.getTreeFactory()
                                        .getRootNode();
                                break;
                            case 7:
                                rootNode = mainFrame.testTree.getTreeFactory()
                                        .getRootNode();
                                break;
                            case 8:
                                rootNode = mainFrame.campaignTree.getTreeFactory()
                                        .getRootNode();
                                break;
                            case 9:
                                rootNode = mainFrame.defectTree.getTreeFactory()
                                        .getRootNode();
                                break;
                            // An unknown tree type leaves rootNode null.
                            default:
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                                  "[mainframe     ]  ", "Unknown tree type!");
                                break;
                        }

                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        // The panel receives a new FilterableTreeNode around the same user object,
                        // not the tree's own node.
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn =
                                new RootNodeTabPanel(
                                        localFilterableTreeNode);
                        // Registering makes later calls with the same key return this panel.
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 2 is looked up in the test tree's node index and shown as a
                // CategoryPanel.
                case 2:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode;
                        rootNode =
                                (FilterableTreeNode)(mainFrame.testTree.getTreeFactory()
                                                             .getNodeIndex()
                                                             .get(uniqueID));
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn = new CategoryPanel(localFilterableTreeNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 3 is searched in the node index of the tree chosen by treeType and
                // shown as a FolderDetailsPanel.
                case 3:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode = null;

                        switch (treeType) {
                            case 2:
                                rootNode =
                                        (FilterableTreeNode)(mainFrame.sutTree.getTreeFactory()
                                                                     .getNodeIndex()
                                                                     .get(uniqueID));
                                break;
                            case 4:
                                rootNode =
                                        (FilterableTreeNode)(mainFrame.requirementTree.getTreeFactory()
                                                                     .getNodeIndex()
                                                                     .get(uniqueID));
                                break;
                            case 5:
                                rootNode =
                                        (FilterableTreeNode)(mainFrame.specificationTree.getTreeFactory()
                                                                     .getNodeIndex()
                                                                     .get(uniqueID));
                                break;
                            case 7:
                                rootNode =
                                        (FilterableTreeNode)(mainFrame.testTree.getTreeFactory()
                                                                     .getNodeIndex()
                                                                     .get(uniqueID));
                                break;
                            case 8:
                                rootNode =
                                        (FilterableTreeNode)(mainFrame.campaignTree.getTreeFactory()
                                                                     .getNodeIndex()
                                                                     .get(uniqueID));
                                break;
                            case 9:
                                rootNode =
                                        (FilterableTreeNode)(mainFrame.defectTree.getTreeFactory()
                                                                     .getNodeIndex()
                                                                     .get(uniqueID));
                                break;
                            default:
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                                  "[mainframe     ]  ", "Unknown tree type!");
                                break;
                        }

                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn = new FolderDetailsPanel(localFilterableTreeNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 4 is searched in the requirement tree only.
                case 4:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode;

                        rootNode = (FilterableTreeNode)(mainFrame.requirementTree.getTreeFactory()
                                                                .getNodeIndex()
                                                                .get(uniqueID));
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn = new RequirementDetailsPanel(localFilterableTreeNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 5 is searched in the specification tree only.
                case 5:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode;

                        rootNode = (FilterableTreeNode)(mainFrame.specificationTree.getTreeFactory()
                                                                .getNodeIndex()
                                                                .get(uniqueID));
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn = new ItemDetailPanel(localFilterableTreeNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 6 is searched in the test tree only.
                case 6:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode;

                        rootNode = (FilterableTreeNode)(mainFrame.testTree.getTreeFactory()
                                                                .getNodeIndex()
                                                                .get(uniqueID));
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn = new TestDetailsPanel(localFilterableTreeNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 8 is searched in the campaign tree and wrapped in a new node inside
                // a single expression.
                case 8:
                    if (mainFrame.registry.get(uniqueID) == null)
                    {
                        FilterableTreeNode rootNode;
                        rootNode = (FilterableTreeNode)(mainFrame.campaignTree.getTreeFactory()
                                                                .getNodeIndex()
                                                                .get(uniqueID));
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        panelToReturn = new CampaignResultsPanel(new FilterableTreeNode((NodeInfo2)rootNode.getUserObject()));
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 9 is also searched in the campaign tree, but the tree's own node is
                // passed to the panel without a wrapper.
                case 9:
                    if (mainFrame.registry.get(uniqueID) == null)
                    {
                        FilterableTreeNode rootNode;
                        rootNode = (FilterableTreeNode)(mainFrame.campaignTree.getTreeFactory()
                                                                .getNodeIndex()
                                                                .get(uniqueID));
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }

                        panelToReturn = new SessionResultsPanel(rootNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 11 is searched in the SUT tree and shown as a MainWindow.
                case 11:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode;
                        rootNode = (FilterableTreeNode)(mainFrame.sutTree.getTreeFactory()
                                                                .getNodeIndex()
                                                                .get(uniqueID));
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ", "Dashboard on missing item: " + uniqueID);
                        }
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn = new MainWindow(localFilterableTreeNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Target type 13 is resolved only for tree type 2; any other tree type leaves
                // rootNode null.
                case 13:
                    if (mainFrame.registry.get(uniqueID) == null) {
                        FilterableTreeNode rootNode = null;
                        switch (treeType) {
                            case 2:
                                rootNode = (FilterableTreeNode)(mainFrame.sutTree.getTreeFactory()
                                                                        .getNodeIndex()
                                                                        .get(uniqueID));
                                break;

                            default:
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                                  "[mainframe     ]  ", "Unknown tree type!");
                                break;
                        }
                        if (rootNode == null) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                              "[mainframe     ]  ",
                                              "Dashboard on missing item: " + uniqueID);
                        }
                        localTreeNode2 = (NodeInfo2)(rootNode.getUserObject());
                        localFilterableTreeNode = new FilterableTreeNode(localTreeNode2);
                        panelToReturn = new TabbedItemPanel(localFilterableTreeNode);
                        mainFrame.registry.put(uniqueID, panelToReturn);
                    } else {
                        panelToReturn = (ResultsTabsPanel)mainFrame.registry.get(uniqueID);
                    }
                    break;
                // Any other target type (7, 10, 12 or above 13) returns null without touching the
                // registry.
                default:
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                      "[mainframe     ]  ", "Unknown target type!");
                    break;
            }
        } catch (Exception e) {
            // Any exception, including one from a null rootNode, is only logged, and the method
            // still returns panelToReturn, which is null when building failed.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[mainframe     ]  ",
                              "Something wrong went when creating a track!");
        }

        // Icons come back on only when the preferred loading method equals this exact text; any
        // other value keeps them off.
        if (AppSettings.applicationConfigBackup.getPreferredLoadingMethod()
                          .equals("Per tab (each tab is loaded when needed)")) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                              "Loading per tab");
            AppSettings.showIcons = true;
        } else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                              "Loading per item");
            AppSettings.showIcons = false;
        }

        return panelToReturn;
    }

    /**
     * Appends one track in place of the trailing glue, using an error label when no results panel
     * can be built, then restores the glue and refreshes the arrows; it always returns true.
     */
    public boolean addTrack(int trackId, String trackName, int trackPosition, short treeType, short targetType,
                            int targetId, String chartsAsXml) {
        // The chart markup is parsed before the panel lookup; malformed text throws out of this
        // method before the row changes.
        NodeList list = (CXmlDocumentFactory.createXMLDoc(chartsAsXml)).getFirstChild().getChildNodes();
        Component separatorLine = null;

        System.err.println("===================== ADD TRACK " + trackName + "    id=" + trackId + "  position=" + trackPosition + "  targetType=" +
                      targetType + "  targetId=" + targetId);
        System.err.println("                      targetUniqueIdPanelHashtable   : " + mainFrame.registry);
        System.err.println("                      trackIdComponentIndexHashtable : " + trackIndexes);

        ReportTrackPanel nextTrack;
        ResultsTabsPanel targetPanel = getOrCreateTrack(treeType, targetType, targetId);

        Component vandLine; // horizontal spacer placed after the track

        JPanel separatorLine1 = new JPanel();
        separatorLine1.setPreferredSize(new CDimension(AppSettings.scaleX, 1, 1));
        separatorLine1.setMaximumSize(new CDimension(AppSettings.scaleX, 1, Integer.MAX_VALUE));
        separatorLine1.setOpaque(true);
        separatorLine1.setBackground(IConstantsStyle.COLOR_LIGHT_GREY);
        vandLine = Box.createHorizontalStrut(10);

        if (targetPanel != null) {

            nextTrack =
                    new ReportTrackPanel(this, treeType,
                                         trackId, trackName, trackPosition, targetPanel, list);

            trackPanels.put(trackId, nextTrack);
            // Removes the trailing glue so the new triple lands after the existing ones.
            trackContainer.remove(trackContainer.getComponentCount() - 1);
            trackContainer.add(nextTrack.getPanel());
            trackContainer.add(separatorLine1);
            trackContainer.add(vandLine);
        } else {
            // The error label takes the panel's slot, so the triple layout and the index
            // arithmetic still hold.
            trackContainer.remove(trackContainer.getComponentCount() - 1);
            trackContainer.add(new JLabel("Error!"));
            trackContainer.add(separatorLine1);
            trackContainer.add(vandLine);
        }

        // The index is recorded in both branches, so an error-label track counts toward the
        // last-index test in updateButtons.
        trackIndexes.put(trackId, // will allow to easyly access thos swing components on the panels (post-operation)
                         trackContainer.getComponentCount() - 3);

        // The glue goes back as the last child for the next addTrack.
        trackContainer.add(Box.createHorizontalGlue()); // we add this glue to occupy the space at the right hand side of the horizontal flow
        updateButtons();

        return true;
    }

    /**
     * Swaps a track's panel with the panel 3 slots to its left and swaps their indexes; it assumes
     * a track exists there.
     */
    public boolean moveTrackUp(int trackId) {
        int index1, index2;
        int valIndex1;
        int valIndex2;
        index1 = ((Integer)trackIndexes.get(trackId)).intValue();
        Component trackComponent1, trackComponent2;
        Enumeration enutrack;
        int aTrackID,
                aTrackIndex;
        index2 = -1;
        enutrack = trackIndexes.keys();
        while (enutrack.hasMoreElements()) {
            aTrackID = ((Integer)enutrack.nextElement()).intValue();
            aTrackIndex = ((Integer)trackIndexes.get(aTrackID)).intValue();
            // Finds the id of the neighbour whose panel sits at index1 - 3; it stays -1 if none
            // matches.
            if (aTrackIndex == index1 - 3) { index2 = aTrackID; }
        }

        trackComponent1 = trackContainer.getComponent(index1);
        trackComponent2 = trackContainer.getComponent(index1 - 3);
        // Adding a component that is already a child first removes it: with A at 0 and B at 3,
        // moving B up turns A,s,v,B,s,v into B,A,s,v,s,v and then into B,s,v,A,s,v, so only the
        // panels trade places.
        trackContainer.add(trackComponent1, index1 - 3); // swap positions of both elements 
        trackContainer.add(trackComponent2, index1);

        valIndex1 =
                index1 - 3; // -3 because each panel with the track object is associated with 2 components: the separator line and the horizontal strut
        valIndex2 = index1;
        // The moved track and its neighbour exchange their stored indexes to match the new
        // positions.
        trackIndexes.put(trackId, valIndex1);
        trackIndexes.put(index2, valIndex2);

        updateButtons();
        mainPanel.revalidate();
        mainPanel.repaint();
        return true;
    }

    /**
     * Mirror of moveTrackUp: swaps with the panel 3 slots to the right and exchanges their
     * indexes.
     */
    public boolean moveTrackDown(int trackId) {
        int index1, index2;
        int valIndex1;
        int valIndex2;
        index1 = ((Integer)trackIndexes.get(trackId)).intValue();
        Component trackComponent1, trackComponent2;
        Enumeration enutrack;
        int aTrackID,
                aTrackIndex;
        index2 = -1;
        enutrack = trackIndexes.keys();
        while (enutrack.hasMoreElements()) {
            aTrackID = ((Integer)enutrack.nextElement()).intValue();
            aTrackIndex = ((Integer)trackIndexes.get(aTrackID)).intValue();
            // Finds the id of the neighbour whose panel sits at index1 + 3; it stays -1 if none
            // matches.
            if (aTrackIndex == index1 + 3) { index2 = aTrackID; }
        }

        trackComponent1 = trackContainer.getComponent(index1);
        trackComponent2 = trackContainer.getComponent(index1 + 3);
        // With A at 0 and B at 3, moving A down turns A,s,v,B,s,v into s,v,B,A,s,v and then into
        // B,s,v,A,s,v.
        trackContainer.add(trackComponent1, index1 + 3); // swap positions of both elements 
        trackContainer.add(trackComponent2, index1);

        valIndex1 =
                index1 + 3; // +3 because each panel with the track object is associated with 2 components: the separator line and the horizontal strut
        valIndex2 = index1;
        trackIndexes.put(trackId, valIndex1);
        trackIndexes.put(index2, valIndex2);

        updateButtons();
        mainPanel.revalidate();
        mainPanel.repaint();
        return true;
    }

    /**
     *
     * @return HashTable of ReportTrackPanel object. Key is TrackId of object
     */
    public Hashtable getTrackPanels() {
        // Returns the live table itself, so callers see and affect this container's own map.
        return trackPanels;
    }

    public JPanel getPanel() {
        return mainPanel;
    }
}
