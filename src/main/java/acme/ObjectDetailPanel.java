/*
 * Results tab showing one specification object's details. A header bar sits above a detail panel
 * built from XML that the reader service returns for the object's id and the given type id.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ObjectDetailPanel extends ResultsTabsPanel {

	private final SpecificationNode   userObject;
	private SpecDetailPanel     detailView;
	private final int typeId;



	public ObjectDetailPanel(FilterableTreeNode i_artifact, int i_typeId) {

		super(i_artifact);

		typeId = i_typeId;

		 core       = new JPanel() ;
		core.setLayout ( new BorderLayout() );
		core.setBorder( BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// The tree node's user object must be a SpecificationNode, or the cast throws
		// ClassCastException.
		userObject   = (SpecificationNode) i_artifact.getUserObject();


		panelHeaderbar         = new HeaderBar(userObject);


		// This must run after userObject and typeId are set, because the detail fetch uses both.
		detailView = createDetailView();

		core.add( panelHeaderbar.getLabel(),BorderLayout.NORTH);
		core.add( detailView.getContentPanel(), BorderLayout.CENTER);



	}


	/**
	 * create the panel showing the object's details
	 */
	private SpecDetailPanel createDetailView () {
		// Both ids are passed to the reader as strings built by concatenation.
		Node objectXml = ServiceLocator.getReader().getObjectDetails(""+userObject.getId(), ""+typeId, AppContext.localization);


		detailView = new SpecDetailPanel(this, null, objectXml, false);
		return detailView;
	}



}
