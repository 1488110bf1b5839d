/*
 * Builds a tab panel for one tree node. The constructor reads the node's RequirementNode and puts
 * a header bar on top. Below the header it places a details view, filled from the revision node
 * that the reader service returns for the node's id and the given level.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Panel to display a tree node's details.
 */
public class NodeDetailPanel extends ResultsTabsPanel {
    
    private final RequirementNode nodeData;
    private RequirementDetailsPanel2 detailsView;
    private final int level;
    
    /** Constructor of the panel */
    public NodeDetailPanel(final FilterableTreeNode node, final int level) {        
        super(node);        
        this.level = level;
        
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        
        nodeData = (RequirementNode)node.getUserObject();
        panelHeaderbar = new HeaderBar(nodeData);
        
        // loadDetails must run after nodeData and level are set, because it reads both of them.
        detailsView = loadDetails();
        
        core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
        core.add(detailsView.getPanel(), BorderLayout.CENTER);                
    }
    
    private RequirementDetailsPanel2 loadDetails() {        
        // The id and the level reach the reader as strings, each made by concatenating with an
        // empty string, together with the current localization setting.
        final Node data = ServiceLocator.getReader().getRequirementRevisionNode("" + nodeData.getId(),
            ""+level, AppSettings.localization);
        detailsView = new RequirementDetailsPanel2(this, null, data, false);
        return detailsView;        
    }
}
