/*
 * Builds the first step of a track creation dialog from three parts: a one-field name form, a copy
 * of the main tree for the dashboard's type shown in its own selection host, and a button bar
 * whose actions reach cancel and submit. The constructor fills the core panel in a fixed order:
 * name form, source tree lookup, tree copy and indexing, then choice of host by containerType. The
 * host it picks is kept in treeHost, and submit later asks it for the chosen node. For the SUT
 * tree this panel is that host and hands out sutTreePanel through getTreeFactory. Submit checks
 * both inputs, tears this dialog down and opens the charts step with the trimmed name and the
 * chosen node's NodeInfo2.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.DashboardTrackTreeContainer;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * First step of the "create track" dialog of a dashboard: the name of the track and the item of
 * the tree (root, folder, category, requirement...) whose charts it shows. On submit the second
 * step (CreateTrackPanel, the charts chooser) is opened with both.
 *
 * The tree shown is a copy of the main tree of the dashboard's type (2 SUTs, 4 requirements, 5
 * specifications, 7 tests, 8 campaigns, 9 defects), each in its own selection host.
 */
public class CreateTrackPanel2 extends ResultsTabsPanel implements TreeSpecHost
{
    /**
     * Kept only to be passed on to the charts step in submit, together with containerType.
     */
    private final DashboardTrackTreeContainer container;
    /**
     * Selects both the source tree in getSourceRoot and the host class in buildTreeHost, and is
     * passed on unchanged in submit.
     */
    private final short containerType;

    private final ControlBar buttonBar;
    private final FormPanel nameForm;

    /** the selection host of the tree (this panel itself for the SUT tree) */
    private TreeSpecHost treeHost;
    /** the SUT tree, built here for lack of a separate host */
    private SutTreePanel sutTreePanel;

    public CreateTrackPanel2(DashboardTrackTreeContainer container, short containerType)
    {
        // No node is passed to the base panel; the content is built below in core.
        super(null);
        this.container = container;
        this.containerType = containerType;

        // The button bar gets this panel as its owner, which is how its buttons reach cancel and
        // submit below.
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // form holding the name of the new track
        StringBuffer bufx = new StringBuffer();
        bufx.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        bufx.append("<form>");
        bufx.append("<formItem type=\"string\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\""
                + " value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"64\"/>");
        bufx.append("</form>");
        // The first child of the parsed document is the form element that FormPanel reads as its
        // item list; its single item has id 0, which submit reads back with getItemValue(0).
        Node node = CXmlDocumentFactory.createXMLDoc(bufx.toString()).getFirstChild();
        nameForm = new FormPanel(this, null, node);
        nameForm.getRootPanel().setPreferredSize(new CDimension(AppSettings.scaleX, 620, 46));

        // copy of the main tree, indexed for the selection host
        FilterableTreeNode sourceRoot = getSourceRoot(containerType);
        JPanel treeComponent;
        // For an unknown dashboard type the tree area is an empty panel and treeHost stays null,
        // so submit then always reports a missing selection.
        if (sourceRoot == null) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt trck]  ", "no tree for dashboard type " + containerType);
            treeComponent = new JPanel();
        } else {
            // The copy, not the main tree, is indexed and hosted, so choices made here act on the
            // copied nodes rather than on the main view's nodes.
            FilterableTreeNode root = ObjectTreeManager.copyTree(containerType, sourceRoot);
            Hashtable nodeIndex = new Hashtable();
            Hashtable subNodeIndex = new Hashtable();
            ObjectTreeManager.indexTree(root, nodeIndex, subNodeIndex);
            treeComponent = buildTreeHost(root, nodeIndex, subNodeIndex);
        }

        JLabel instructionsLabel = new JLabel(AppSettings.localization.getTerm("label.Please_select_a_destination_folder"));
        instructionsLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(instructionsLabel, BorderLayout.NORTH);
        treePanel.add(treeComponent, BorderLayout.CENTER);

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(nameForm.getRootPanel(), BorderLayout.NORTH);
        core.add(treePanel, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
        // Core is a field of the base panel; it is assigned here because super received no node to
        // build it from.
        core.setPreferredSize(new CDimension(AppSettings.scaleX, 640, 620));
    }

    /** the root of the main tree the dashboard is about, null for an unknown type */
    private static FilterableTreeNode getSourceRoot(short type)
    {
        // Each case reads the root node from the tree factory of the matching main tree of the
        // content panel at the time of the call.
        switch (type) {
            case 2:  return AppSettings.contentPanel.getSutTree().getTreeFactory().getRootNode();
            case 4:  return AppSettings.contentPanel.getRequirementTree().getTreeFactory().getRootNode();
            case 5:  return AppSettings.contentPanel.getSpecificationTree().getTreeFactory().getRootNode();
            case 7:  return AppSettings.contentPanel.getTestTree().getTreeFactory().getRootNode();
            case 8:  return AppSettings.contentPanel.getCampaignTree().getTreeFactory().getRootNode();
            case 9:  return AppSettings.contentPanel.getDefectTree().getTreeFactory().getRootNode();
            default: return null;
        }
    }

    private JPanel buildTreeHost(FilterableTreeNode root, Hashtable nodeIndex, Hashtable subNodeIndex)
    {
        // In practice the default branch is reached only for type 2. getSourceRoot returns null
        // for every type other than 2, 4, 5, 7, 8 and 9, and the constructor then skips this
        // method. Every other branch stores its host in treeHost before returning that host's
        // panel.
        switch (containerType) {
            case 4: {
                TreeFactoryPanel host = new TreeFactoryPanel(this, root, nodeIndex, subNodeIndex);
                treeHost = host;
                return host.getPanel();
            }
            case 5: {
                TreeTabContent host = new TreeTabContent(this, root, nodeIndex, subNodeIndex);
                treeHost = host;
                return host.getPanel();
            }
            case 7: {
                NodeTreePanel2 host = new NodeTreePanel2(this, root, nodeIndex, subNodeIndex);
                treeHost = host;
                return host.getPanel();
            }
            case 8: {
                SelectionTreePanel host = new SelectionTreePanel(this, root, nodeIndex, subNodeIndex);
                treeHost = host;
                return host.getPanel();
            }
            case 9: {
                DefectPanel host = new DefectPanel(this, root, nodeIndex, subNodeIndex);
                treeHost = host;
                return host.getPanel();
            }
            default: {
                // SUT tree: root, companies, folders and SUTs
                sutTreePanel = new SutTreePanel(this);
                sutTreePanel.setSelectStateMode(true);
                Vector nodeTypes = new Vector();
                nodeTypes.add(Short.valueOf((short) 1));
                nodeTypes.add(Short.valueOf((short) 3));
                nodeTypes.add(Short.valueOf((short) 11));
                // build receives the three node types added above together with the copied root
                // and both index tables, the same tables the constructor created.
                sutTreePanel.build((short) 4, nodeTypes, root, nodeIndex, subNodeIndex);
                // The tree is fully expanded only when the index holds fewer nodes than the
                // configured limit; with a limit of 200, a copy of 150 nodes opens fully while one
                // of 250 stays collapsed.
                if (nodeIndex.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
                    sutTreePanel.expandAll();
                }
                // The SUT tree has no separate host, so this panel answers the TreeSpecHost calls
                // and its getTreeFactory returns sutTreePanel.
                treeHost = this;
                return sutTreePanel.getPanel();
            }
        }
    }

    public ControlBar getButtonBar()
    {
        return buttonBar;
    }

    public FormPanel getNameForm()
    {
        return nameForm;
    }

    // =========================================================================
    // ResultsTabsPanel Implementation/Overrides
    // =========================================================================
    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt trck]  ", "disposing all internal components of CreateTrackPanel2...");
        // Only the button bar and the name form are emptied; the tree panel and its host are left
        // as they are.
        buttonBar.getButtonPanel().removeAll();
        nameForm.getRootPanel().removeAll();
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt trck]  ", "cancel pressed");
        // The components are cleared before the dialog is disposed, the same order that submit
        // uses.
        cleanup();
        PanelNavigator.disposeCreateTrack();
    }

    /**
     * Checks the name and the chosen item, then replaces this dialog with the charts chooser.
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt trck]  ", "submit pressed");

        String name = nameForm.getItemValue(0);
        // A name made only of spaces is empty after trim, so "  " is rejected just like null; the
        // name handed on later is trimmed as well.
        if (name == null || name.trim().length() == 0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                                    AppSettings.localization.getTerm("error.content.Empty_name"),
                                    AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                                    0);
            return;
        }

        // treeHost is null only when the dashboard type had no tree, and that case falls into the
        // missing selection error below.
        FilterableTreeNode chosenNode = (treeHost == null) ? null : treeHost.getTreeFactory().getChosenNode();
        if (chosenNode == null) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                                    AppSettings.localization.getTerm("error.content._Missing_selection", "label.item"),
                                    AppSettings.localization.getTerm("error.resolution._Select_item", "label.one_item", "label.items"),
                                    0);
            return;
        }

        // The cast requires the chosen node of the copied tree to carry a NodeInfo2 user object.
        NodeInfo2 nodeInfo = (NodeInfo2) chosenNode.getUserObject();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt trck]  ", "track " + name.trim() + " on " + nodeInfo.getUniqueId());

        // This dialog is cleared and disposed before the charts step is shown, and the same
        // container and type are passed on.
        cleanup();
        PanelNavigator.disposeCreateTrack();
        PanelNavigator.showCreateTrackSelectChartsDialog(container, containerType, name.trim(), nodeInfo);
    }

    // =========================================================================
    // TreeSpecHost (the SUT tree)
    // =========================================================================
    @Override
    public ObjectTreeManager getTreeFactory()
    {
        // Null until buildTreeHost takes the SUT branch; for any other type this panel is not
        // treeHost, so submit does not reach this method.
        return sutTreePanel;
    }

    /**
     * Ignores the columns it is given; this host keeps no column selection.
     */
    @Override
    public void setSelectedColumns(Vector selectedColumns)
    {
    }

    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        // Always false, and the setter below ignores its argument, so this host always reports
        // that it shows all nodes.
        return false;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes)
    {
    }
}
