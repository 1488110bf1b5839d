package acme;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Panel that shows a header bar and the detail form of a single tree node.
 */
public class SessionDetailPanel extends ResultsTabsPanel {
    private final NodeInfo2 session;
    private  DefectEditPanel content;
    /**
     * index of the selected panel, used to load the form definition
     */
    private final int index;

    /**
     * Constructs a disp detail panel for a single object.
     *
     */
    public SessionDetailPanel(FilterableTreeNode selectedNode,int selectedPanel) {
        super (selectedNode);

        // The index must be set before createContent, which uses it to load the form definition.
        index=selectedPanel;
        super.core=new JPanel();
        core.setLayout (new BorderLayout());
        core.setBorder (BorderFactory.createEmptyBorder (4,4,4,4));
        session=(NodeInfo2)selectedNode.getUserObject();

        // The header bar and content read session, so it has to be assigned first.
        panelHeaderbar=new HeaderBar (session);
        content=createContent();
        core.add (panelHeaderbar.getLabel(), java.awt.BorderLayout.NORTH);
        core.add (content.getPanel(), java.awt.BorderLayout.CENTER);
    }


    /**
     * Creates the form panel from the definition loaded for the current object and the selected panel index.
     * @return the form panel.
     */
    private DefectEditPanel createContent() {
        // The definition is looked up by the node id and the panel index, both as strings,
        // together with the current localization.
        Node definition= ServiceLocator.getReader().getDefectRevisionNode(session.getId()+"",index+"",AppSettings.localization);
        // createContent assigns the field as well as returning it, so the caller's assignment sets
        // the same object twice.
        content=new DefectEditPanel(this, null,definition,  false);
        return content;
    }

}
