/*
 * Builds the object tree for a session copy and marks the objects listed in the source XML. When
 * the "ZENRANO_ALM" plugin entry is present, each "object" child of the source is looked up in the
 * factory's node index. Matched nodes are marked selected with their instance count and
 * synchronization value, and the view is then filtered to them. Otherwise a filtered tree is
 * built, and only the node for the id read from object/@id is chosen and revealed.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tree panel listing the objects selected for a session copy.
 */
class CopySessionPanel3 implements TreeSpecHost  {

	private final AgentTreeFactory treeFactory;
final CopySchedulePanel parentPanel;

	public CopySessionPanel3(CopySchedulePanel parentPanel, FilterableTreeNode rootNode, Hashtable nodeMap, Hashtable objectMap, Node sourceObject) {

		this.parentPanel = parentPanel;
		treeFactory = new AgentTreeFactory(this);
		// Both tests look up the same key, so this branch runs exactly when the "ZENRANO_ALM" entry
		// is present, and the inner else below never runs.
		if ( AppSettings.pluginVersions.get("ZENRANO_ALM" ) != null || AppSettings.pluginVersions.get("ZENRANO_ALM" ) != null ) {
			
			if ( AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null )
				treeFactory.buildTree( (short) 0x0005, rootNode, nodeMap, objectMap);
			else
				treeFactory.buildTree( (short) 0x0002, rootNode, nodeMap, objectMap);
		// The three vectors stay index-aligned: position i of each holds the node, instance count
		// and synchronization value of the same object, because all three are appended together
		// only when the node is found.
		int    nbInstances;
		short      synch;
		Vector idObjects = new Vector();
		Vector id2nbInstances = new Vector();
		Vector id2synchronization = new Vector();
      NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath( sourceObject, "object" );
      for ( int i=0; i<objects.getLength(); i++ )
      {
        Node item = objects.item( i );
			String key = NodeInfo2.uniqueIdFor( (short) 24, Integer.parseInt( item.getAttributes().getNamedItem( "id" ).getNodeValue() ) );
			FilterableTreeNode itemNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(key);

			// Both attributes are parsed before the node check. An object missing "nbInstances" or
			// "synchronization", or holding a non-numeric value, throws even when its node is not
			// in the tree.
			nbInstances = Integer.parseInt( item.getAttributes().getNamedItem( "nbInstances" ).getNodeValue() );
			synch = Short.parseShort( item.getAttributes().getNamedItem( "synchronization" ).getNodeValue() );
			if (itemNode != null)
			{
          idObjects.add( itemNode );
          id2nbInstances.add( Integer.valueOf( nbInstances ) );
          id2synchronization.add( Short.valueOf( synch ) );
			}
		}

			treeFactory.setNodesSelectState( idObjects, (short) 2 );
			treeFactory.setNodeNbInstances( idObjects, id2nbInstances );
			treeFactory.setNodeSynchronization( idObjects, id2synchronization );
			final FilterPanel tree1 = treeFactory.getTreeLayout();

			tree1.getNbInstances().setSelected( true );

			PanelNavigator.applySelectedNodesFilterToggle(this, tree1.getNbInstances());

			// Expansion happens only when the count is strictly below the configured limit; with a
			// limit of 50, 49 matched objects expand and 50 do not.
			if (idObjects.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
				treeFactory.expandAllFromRoot();
		}

		else {
				Vector treeFilter = new Vector();
				treeFilter.add( Short.valueOf( (short) 24 ) );
				treeFactory.buildTree( (short) 7, treeFilter, rootNode, nodeMap, objectMap );
				// -1 remains when the id does not parse, and the positive-id check below then
				// skips the selection step.
				int objectId = -1;
				try {
					objectId = Integer.parseInt( CXmlDocumentFactory.getNodeStringValueFromXPath(sourceObject, "object/@id") );
				}
				catch (NumberFormatException nfe) {
					;
				}
				if (objectId > 0) {
					String key = NodeInfo2.uniqueIdFor( (short) 24, objectId );
					FilterableTreeNode treeNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(key);
					// A key with no entry in the index gives a null treeNode, so this call throws
					// and lands in the catch, which only traces the object as not visible.
					try {
						((NodeInfo2)treeNode.getUserObject()).setChoiceState( true );
						treeFactory.setChosenNode(treeNode);
						treeFactory.expandToNode(treeNode);
					}
					catch( final Exception e ) {
						CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true,
		                         "[panel cpy sess]  ", "object not visible with current access rights");
					}
				}
			}
	}

	public JPanel getPanel() {

		return treeFactory.getPanel();
	}

	/**
	 * acme.TreeSpecHost method.
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {

		return treeFactory;
	}

	/**
	 * acme.TreeSpecHost method.
	 */
	@Override
	public void setSelectedColumns(Vector selectedColumns) {
	}

	/**
	 * acme.TreeSpecHost method.
	 */
	@Override
	public boolean getShowingOnlySelectedNodes() {
		// Always true, and the setter below ignores its argument, so this host never leaves
		// selected-nodes mode.
		return true;
	}

	/**
	 * acme.TreeSpecHost method.
	 */
	@Override
	public void setShowingOnlySelectedNodes(boolean isShowingOnlySelectedNodes) {
	}

}
